package br.com.belvizo.turmadamonica.utils

import java.text.Normalizer

object RemoveAccents {
    /**
     * Matches runs of the combining marks that NFD splits off accented letters. For example, "ô"
     * becomes "o" plus a circumflex mark.
     */
    private val marks = "\\p{InCombiningDiacriticalMarks}+".toRegex()

    /** "Mônica" becomes "Monica": letters lose their accents, everything else stays. */
    @JvmStatic
    fun remove(text: String): String = Normalizer.normalize(text, Normalizer.Form.NFD).replace(marks, "")
}
