package br.com.belvizo.balboa.addons.videoplayer;

import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.util.ArrayList;
import java.util.Random;

/**
 * The playlist the player runs through: the products handed over by the screen that started
 * playback and the index of the one playing.
 */
public class ZUPlaylistManager {
    /**
     * Created on first use, with no locking.
     */
    private static ZUPlaylistManager instance;
    private final Random random = new Random();
    private ArrayList<ZUProduct> items = new ArrayList<>();
    private int index;

    public static ZUPlaylistManager getInstance() {
        if (instance == null) {
            instance = new ZUPlaylistManager();
        }
        return instance;
    }

    public void setItems(ArrayList<ZUProduct> items, int index) {
        // The list is kept by reference, not copied, and the index is not checked. It must lie
        // within the list for getCurrentItem to work.
        this.items = items;
        this.index = index;
    }

    /** A playlist of the one product. */
    public void setItems(ZUProduct product) {
        ArrayList<ZUProduct> single = new ArrayList<>();
        single.add(product);
        setItems(single, 0);
    }

    public ArrayList<ZUProduct> getItems() {
        return items;
    }

    public int getIndex() {
        return index;
    }

    public ZUProduct getCurrentItem() {
        // null for an empty playlist.
        return items.isEmpty() ? null : items.get(index);
    }

    /**
     * Moves to the next item: a random other one when shuffling, else the following one, wrapping
     * to the first when looping. Returns false, staying put, at the end of a playlist that doesn't
     * loop.
     */
    public boolean moveToNext(boolean shuffle, boolean loop) {
        if (items.size() > 1 && shuffle) {
            // Picks among the other size - 1 items and shifts past the current one, so it never
            // repeats. Example: size 4, index 1: draws 0, 1, 2 map to 0, 2, 3.
            int next = random.nextInt(items.size() - 1);
            index = next >= index ? next + 1 : next;
            return true;
        }
        // Loop only matters at the end. Before that the next item is always taken.
        if (index + 1 < items.size()) {
            index++;
            return true;
        }
        if (loop && !items.isEmpty()) {
            index = 0;
            return true;
        }
        return false;
    }

    /** Moves to the previous item, wrapping to the last when looping; false when it can't move. */
    public boolean moveToPrevious(boolean loop) {
        if (index > 0) {
            index--;
            return true;
        }
        if (loop && !items.isEmpty()) {
            index = items.size() - 1;
            return true;
        }
        return false;
    }
}
