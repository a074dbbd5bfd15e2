package br.com.belvizo.turmadamonica.fragments;

import br.com.belvizo.balboa.fragments.ZUOnBoardPage;
import br.com.belvizo.turmadamonica.R;

/** The app-side page that ZULegacyOnBoardActivity looks up by name. */
public class OnBoardPage extends ZUOnBoardPage {
    @Override
    protected int getPageImage(int page) {
        // Only pages 0 to 2 have an image; any other page throws ArrayIndexOutOfBoundsException.
        return new int[]{R.drawable.onboard_1, R.drawable.onboard_2, R.drawable.onboard_3}[page];
    }
}
