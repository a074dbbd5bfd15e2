/*
 * Holds one compile-time string constant, read through the companion without an instance.
 */
package br.com.belvizo.turmadamonica.utils

class Constants {

    companion object {
        const val ACTIVE_SUBSCRIPTION = "br.com.belvizo.turmadamonica.subs.360.2"
    }
}
