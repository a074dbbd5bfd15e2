/*
 * Displays a web page inside a fragment. newInstance stores the URL in the arguments. After the
 * layout is inflated, onViewCreated wires the exit button to MainActivity.closeFragments and loads
 * the URL into the WebView with JavaScript on.
 */
package br.com.belvizo.turmadamonica.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import br.com.belvizo.turmadamonica.MainActivity
import br.com.belvizo.turmadamonica.R

class WebViewFragment : Fragment() {

    /**
     * Kept in the arguments, so a fragment recreated by the system loads the same page.
     */
    var url: String
        get() = arguments?.getString("url") ?: ""
        set(value) {
            // This reuses any existing bundle, so other arguments survive, and creates one only
            // when none is set.
            arguments = (arguments ?: Bundle()).apply { putString("url", value) }
        }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.web_view_fragment, container, false)
    }

    companion object {
        fun newInstance(url: String) =
                WebViewFragment().apply {
                    this.url = url
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be MainActivity; otherwise the cast throws when the button is tapped.
        requireView().findViewById<ImageButton>(R.id.exitButton).setOnClickListener {
            (activity as MainActivity).closeFragments()
        }
        // Any exception from finding or loading the WebView is dropped, and the fragment stays
        // open.
        try {
            requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
            requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
        } catch (e: Exception) {
        }
    }
}
