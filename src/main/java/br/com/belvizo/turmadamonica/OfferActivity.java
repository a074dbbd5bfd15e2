/*
 * Shows an end-of-season screen after playback and queues what plays next. The layout and
 * interface branch on the product manager's promo flag. The premium path counts down five seconds
 * and then, like its button, loads the next season with playable products in the same group, or
 * else the next group's first Portuguese collection. The freemium path offers the next group or
 * the shop. The group of the product at the playlist's current index picks the background color,
 * text color and logo from four parallel tables. Each path hands the new products to the shared
 * playlist manager and closes this screen.
 */
package br.com.belvizo.turmadamonica;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;

public class OfferActivity extends ZUActivity {
    private ImageView groupLogo;
    private ConstraintLayout layout;
    /**
     * Product at the playlist manager's current index when the screen opened; every group and
     * season lookup reads its collection.
     */
    private ZUProduct lastProduct;
    private TextView txtDescription;
    private TextView txtButtonNext;

    /**
     * The four group tables are parallel: the entry at one index in each describes the same group,
     * so they must keep the same order and length.
     */
    private ArrayList<String> groups;
    private ArrayList<String> groupNames;
    private ArrayList<String> groupColors;
    private int[] groupLogos;

    @Override
    protected int getLayoutResourceId() {
        // Must agree with the branch in onCreate, because the freemium path looks up btnNextGroup
        // and btnOfferBuy while the premium path looks up btnNextContent and txtTimer.
        if (ZUProductManager.getInstance().shouldShowPromo()) {
            return R.layout.fragment_offer_freemium;
        }

        return R.layout.fragment_offer_premium;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableImmersiveMode(getWindow().getDecorView());

        // Order matters: bindViews calls getGroupIndex, which needs both lastProduct and the group
        // tables filled in first.
        setupProduct();
        setupGroups();
        bindViews();

        if (ZUProductManager.getInstance().shouldShowPromo()) {
            setupInterfaceFreemium();
        } else {
            setupInterface();
        }

    }

    private void bindViews() {
        groupLogo = findViewById(R.id.groupLogo);
        layout = findViewById(R.id.constraintLayoutOffer);
        txtButtonNext = findViewById(R.id.txtButtonNext);
        txtDescription = findViewById(R.id.txtDescription);

        // Color and logo follow the current group's index, e.g. group "monicatoy" (index 2) uses
        // "#eb8bbe" and pl_offer_monicatoy.
        layout.setBackgroundColor(Color.parseColor(getBackgroundColor()));
        groupLogo.setImageResource(getLogoImage());
        txtDescription.setTextColor(Color.parseColor(getTextColor()));
    }

    private void setupGroups() {
        groups = new ArrayList<>();
        groups.add("aovivo");
        groups.add("turmadamonica");
        groups.add("monicatoy");
        groups.add("biduzidos");

        groupNames = new ArrayList<>();
        groupNames.add("O SHOW");
        groupNames.add("TURMA DA MÔNICA");
        groupNames.add("MÔNICA TOY");
        groupNames.add("BIDUZIDOS");

        groupColors = new ArrayList<>();
        groupColors.add("#000000");
        groupColors.add("#ea0009");
        groupColors.add("#eb8bbe");
        groupColors.add("#ffe43a");

        groupLogos = new int[4];
        groupLogos[0] = R.drawable.pl_offer_tdmoshow;
        groupLogos[1] = R.drawable.pl_offer_turmadamonica;
        groupLogos[2] = R.drawable.pl_offer_monicatoy;
        groupLogos[3] = R.drawable.pl_offer_biduzidos;
    }

    private int getGroupIndex() {
        // Linear search for the current collection's group in groups; if none matches, the loop
        // runs out and the result equals groups.size(), which is 4.
        int index = 0;
        for (String group : groups) {
            if (group.equals(lastProduct.getCollection().getGroup())) {
                return index;
            }
            index++;
        }

        return index;
    }

    private String getBackgroundColor() {
        return groupColors.get(getGroupIndex());
    }

    private String getTextColor() {
        // Only the first group, whose background is "#000000", gets white text; every other group
        // gets black.
        if (getGroupIndex() == 0) {
            return "#ffffff";
        }

        return "#000000";
    }

    private int getLogoImage() {
        return groupLogos[getGroupIndex()];
    }

    private void setupProduct() {
        // Reads the item at the playlist's current index, so the playlist must be non-empty and
        // its index in range.
        lastProduct = ZUPlaylistManager.getInstance().getItems().get(ZUPlaylistManager.getInstance().getIndex());
    }

    private boolean hasNextCollection() {
        // True only when this language and group have more than one collection and the last
        // entry's order exceeds the current one; playability is checked separately.
        ArrayList<ZUCollection> collections =
                ZUProductManager.getInstance().collectionsWithLanguage(lastProduct.getCollection().getLanguage(), lastProduct.getCollection().getGroup());

        return collections.size() > 1 && collections.get(collections.size() - 1).getOrder() > lastProduct.getCollection().getOrder();
    }

    private boolean nextCollectionHasPlaybleProducts() {
        // Lets getNextCollection pick the collection and reports whether that pick has at least
        // one playable product.
        ZUCollection collection = getNextCollection();
        ArrayList<ZUProduct> products = ZUProductManager.getInstance().playableProductsWithCollection(collection);
        return products.size() > 0;
    }

    /**
     * Scans in list order and returns the first collection whose order is higher than the current
     * one and which has playable products. Example: current order 2, orders [1,2,3,4], season 3
     * empty and season 4 playable gives season 4.
     */
    private ZUCollection getNextCollection() {
        ArrayList<ZUCollection> collections =
                ZUProductManager.getInstance().collectionsWithLanguage(lastProduct.getCollection().getLanguage(), lastProduct.getCollection().getGroup());
        // Fallback result taken by position: the current order is used as a list index, so order 2
        // yields the third entry.
        ZUCollection collection = collections.get(lastProduct.getCollection().getOrder());

        for (int i = 0; i < collections.size(); i++) {
            if (lastProduct.getCollection().getOrder() < collections.get(i).getOrder() && i < collections.size()) {
                ZUCollection candidate = collections.get(i);
                ArrayList<ZUProduct> products =  ZUProductManager.getInstance().playableProductsWithCollection(candidate);

                if(products.size() > 0){
                    return candidate;
                }
            }
        }

        return collection;
    }

    private int getNextGroupIndex() {
        // Wraps around: from the last group (index 3) the next is index 0.
        int nextGroupIndex = getGroupIndex() + 1;

        if (nextGroupIndex < groups.size()) {
            return nextGroupIndex;
        } else {
            return 0;
        }
    }

    private String getNextGroup(int groupIndex) {
        return groups.get(groupIndex);
    }

    private String getGroupName(int groupIndex) {
        return groupNames.get(groupIndex);
    }

    private void setupInterface() {
        ImageButton btnNextContent = findViewById(R.id.btnNextContent);

        setupTimer();

        // Names the finished season by its order number, e.g. order 2 gives "a temporada 2".
        txtDescription.setText(String.format("Você terminou de assistir \na temporada %d", lastProduct.getCollection().getOrder()));

        // Same condition as the timer's onFinish, so the label, the button and the automatic move
        // all target the same destination.
        if (hasNextCollection() && nextCollectionHasPlaybleProducts()) {
            ZUCollection nextCollection = getNextCollection();
            txtButtonNext.setText(String.format("Assistir\n temporada %d", nextCollection.getOrder()));


            btnNextContent.setOnClickListener(view -> {
                goToNextCollection();
            });
        } else {
            txtButtonNext.setText(String.format("Assistir\n%s", getGroupName(getNextGroupIndex())));

            btnNextContent.setOnClickListener(view -> {
                goToNextGroup();
            });
        }
    }

    private void goToNextCollection() {
        ArrayList<ZUProduct> products =  ZUProductManager.getInstance().playableProductsWithCollection(getNextCollection());
        // The playlist is replaced by the new season starting at item 0, and finish then closes
        // this screen.
        ZUPlaylistManager.getInstance().setItems(products, 0);
        finish();
    }

    private void goToNextGroup() {
        // Queues the playable products of the next group's first Portuguese collection;
        // collections.get(0) needs that list to be non-empty.
        ArrayList<ZUCollection> collections = ZUProductManager.getInstance().collectionsWithLanguage("pt", getNextGroup(getNextGroupIndex()));
        ArrayList<ZUProduct> products = ZUProductManager.getInstance().playableProductsWithCollection(collections.get(0));
        ZUPlaylistManager.getInstance().setItems(products, 0);
        finish();
    }

    private CountDownTimer countDownTimer;

    // The timer stops with the screen, so a screen left early doesn't move on a second time.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void setupTimer() {
        TextView txtTimer = findViewById(R.id.txtTimer);
        txtTimer.setTextColor(Color.parseColor(getTextColor()));

        // Five seconds in one-second ticks; onTick divides by 1000 as integers, so 4200 ms left
        // shows "4s".
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long timeRemaining = millisUntilFinished / 1000;
                txtTimer.setText(String.format("Começa \nem %ds", timeRemaining));
            }

            @Override
            public void onFinish() {
                txtTimer.setText("");
                // When the countdown ends, the same choice as the premium button is made without a
                // tap.
                if (hasNextCollection() && nextCollectionHasPlaybleProducts()) {
                    goToNextCollection();
                } else {
                    goToNextGroup();
                }

            }
        };
        countDownTimer.start();
    }

    private void setupInterfaceFreemium() {
        ImageButton btnNextGroup = findViewById(R.id.btnNextGroup);
        ImageButton btnOfferBuy = findViewById(R.id.btnOfferBuy);

        // In freemium only the next group is offered, by its display name, e.g. from "monicatoy"
        // the label names "BIDUZIDOS".
        txtButtonNext.setText(String.format("Assistir\n%s", getGroupName(getNextGroupIndex())));

        btnNextGroup.setOnClickListener(view -> {
            // Unlike goToNextGroup, this queues every playable product of the next group rather
            // than only its first Portuguese collection.
            ArrayList<ZUProduct> products = ZUProductManager.getInstance().playableProducts(getNextGroup(getNextGroupIndex()));
            ZUPlaylistManager.getInstance().setItems(products, 0);
            finish();
        });

        btnOfferBuy.setOnClickListener(view -> {
            // Static flag that VideoActivity reads in onResume to close itself and pass the shop
            // request on.
            VideoActivity.openShop = true;
            finish();
        });
    }
}
