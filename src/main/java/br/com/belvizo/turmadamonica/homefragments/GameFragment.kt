/*
 * Inflates the game tab's layout and, once its view exists, makes the play button start
 * GameActivity. The listener is attached in onViewCreated because the button exists only after
 * inflation.
 */
package br.com.belvizo.turmadamonica.homefragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.belvizo.turmadamonica.GameActivity
import br.com.belvizo.turmadamonica.R

/**
 * The home's game tab: its button starts the popcorn game.
 */
class GameFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the view to the fragment manager, which adds it to the
        // container itself.
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.gamePlayButton).setOnClickListener {
            startActivity(Intent(context, GameActivity::class.java))
        }
    }
}
