/*
 * Lays out a list of product views inside a LinearLayout. With a column count of exactly 1, the
 * views sit in a single horizontal row. Otherwise it creates numColums inner LinearLayouts, fills
 * them in order with up to ceil(size / numColums) views each, and stacks them vertically.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import br.com.belvizo.balboa.R;

import java.util.ArrayList;

public class ZUProductListView extends LinearLayout {

    /**
     * Private, so every public path goes through the constructor that takes the view list.
     */
    private ZUProductListView(Context context) {
        super(context);
    }

    public ZUProductListView(Context context, ArrayList<ZUProductView> viewsList, double numColums) {
        this(context, null, viewsList, numColums);
    }
    public ZUProductListView(Context context, AttributeSet attrs, ArrayList<ZUProductView> viewsList, double numColums) {
        this(context, attrs, 0, viewsList, numColums);
    }

    public ZUProductListView(Context context, AttributeSet attrs, int defStyle, ArrayList<ZUProductView> viewsList, double numColums) {
        super(context, attrs, defStyle);

        if (numColums == 1) {
            this.setOrientation(HORIZONTAL);
            for (View productView : viewsList) {
                addView(productView);
            }
        } else {

            // Automaticamente organiza em colunas os produtos

            this.setOrientation(VERTICAL);
            // Tablets centre the stack only horizontally; other devices centre it both ways.
            if (getResources().getBoolean(R.bool.is_tablet)) {
                this.setGravity(Gravity.CENTER_HORIZONTAL);
            } else{
                this.setGravity(Gravity.CENTER);
            }

            // Floating division because numColums is a double. For example, 7 views and 3 groups
            // give ceil(2.33) = 3 per group, so the groups hold 3, 3 and 1. With 4 views and 3
            // groups, ceil(1.33) = 2, giving 2, 2 and an empty third group.
            int numCelulasNaLinha = (int) Math.ceil(viewsList.size() / numColums);
            ArrayList<LinearLayout> colums = new ArrayList<>();
            int currentColum = 0;

            // The j < numColums comparison is done on doubles, so a fractional count such as 2.5
            // creates 3 groups.
            for (int j = 0; j < numColums; j++) {
                LinearLayout coluna = new LinearLayout(context);
                coluna.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                colums.add(coluna);
            }

            for(int i = 0; i < viewsList.size(); i++) {
                // Moves to the next group each time the index reaches a multiple of the group
                // size; index 0 is excluded so the first view lands in group 0.
                if(i != 0 && i % numCelulasNaLinha == 0) {
                    currentColum ++;
                }
                colums.get(currentColum).addView(viewsList.get(i));
            }

            for (LinearLayout coluna : colums) {
                addView(coluna);
            }

        }
    }

}
