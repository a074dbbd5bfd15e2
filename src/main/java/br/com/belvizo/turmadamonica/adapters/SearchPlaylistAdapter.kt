/*
 * Lists ZUProduct episodes, with a thumbnail, a season/episode code, a title, a download progress
 * bar and an action button on each row. Each bound holder registers itself as its product's status
 * listener, so download events update that row's progress bar and button, and failures show an
 * error dialog. The action button depends on isSearch. In search mode, downloaded items get a
 * favorite add/remove toggle. Otherwise the button removes the item from ZUFavoriteManager and
 * reloads the list through updateProducts. Row taps are passed to onItemClick with the adapter
 * position.
 */
package br.com.belvizo.turmadamonica.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.balboa.models.entities.ZUProduct
import br.com.belvizo.balboa.models.managers.ZUDownloadManager
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager
import br.com.belvizo.turmadamonica.R

class SearchPlaylistAdapter(
    var products: List<ZUProduct>,
    var isSearch: Boolean
) : RecyclerView.Adapter<SearchPlaylistAdapter.PlaylistViewHolder>() {

    /**
     * Gets the adapter position of the tapped row; while null, taps do nothing.
     */
    var onItemClick: ((position: Int) -> Unit)? = null

    /**
     * Declared inner so it can reach the adapter's onItemClick and displayErrorDialog.
     */
    inner class PlaylistViewHolder(
        val view : View,
        val episodeImage : ImageView,
        val watchingTextView : TextView,
        val epNumberTextView : TextView,
        val epTitleTextView : TextView,
        val downloadProgressBar : ProgressBar,
        val listItemActionButton : ImageButton
    ) : RecyclerView.ViewHolder(view),
        ZUProduct.ProductStatusListener {

        init {
            // The position is read at tap time; RecyclerView reports NO_POSITION (-1) for a row
            // that is not currently bound.
            view.setOnClickListener { onItemClick?.invoke(adapterPosition) }
        }

        override fun onRestore() = Unit

        /**
         * Set only in onBindViewHolder from ZUDownloadManager; the download callbacks below do not
         * change it.
         */
        var isDownloading = false
        override fun onDownloadStarted() {
            // Resource id 0 clears the icon, so only the progress bar shows while downloading.
            listItemActionButton.setImageResource(0)
            downloadProgressBar.visibility = View.VISIBLE
        }
        override fun onDownloadFailedNoStorageAvailable() {
            displayErrorDialog(view.context, "Não há armazenamento suficiente bara baixar ${epTitleTextView.text}")
            listItemActionButton.setImageResource(R.drawable.li_btn_download)
            downloadProgressBar.visibility = View.INVISIBLE
        }

        /**
         * Handled the same way as onDownloadStarted.
         */
        override fun onDowloadStarted() {
            listItemActionButton.setImageResource(0)
            downloadProgressBar.visibility = View.VISIBLE
        }
        override fun onDownloadFailed() {
            displayErrorDialog(view.context, "Falha no download do episódio ${epTitleTextView.text}")
            listItemActionButton.setImageResource(R.drawable.li_btn_download)
            downloadProgressBar.visibility = View.INVISIBLE
        }
        /**
         * Handled the same way as onDownloadFinished; the button icon is left as it is.
         */
        override fun onDowloadFinished() {
            downloadProgressBar.visibility = View.INVISIBLE
        }
        override fun onDownloadFinished() {
            downloadProgressBar.visibility = View.INVISIBLE
        }
        override fun onProgress(bytesWritten: Long, totalSize: Long) {
            // Multiplying by 1.0 forces double division, so 512 of 2048 bytes gives 25 and not 0.
            // With totalSize 0, the result is NaN or Infinity, which toInt turns into 0 or
            // Int.MAX_VALUE.
            downloadProgressBar.progress = (1.0 * bytesWritten /  totalSize * 100).toInt()
        }
    }

    /**
     * Builds a cancelable dialog with a single Ok button that cancels it.
     */
    fun displayErrorDialog(context: Context, message: String) {
        // A class for building customized AlertDialogs
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message).setCancelable(true).setPositiveButton("Ok") { dialog, id ->
            dialog.cancel()
        }
        // Create and show the AlertDialog
        val alert = builder.create()
        try {
            // Any exception from show is swallowed, so a dialog that cannot be shown is dropped
            // without notice.
            alert.show()
        } catch (e: Exception) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.video_list_item, parent, false)
        return PlaylistViewHolder(
            v,
            v.findViewById(R.id.episodeImage),
            v.findViewById(R.id.watchingTextView),
            v.findViewById(R.id.epNumberTextView),
            v.findViewById(R.id.epTitleTextView),
            v.findViewById(R.id.downloadProgressBar),
            v.findViewById(R.id.listItemActionButton)
        )
    }

    override fun getItemCount() = products.size

    /**
     * Each position is its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int) = position

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        // The season comes from the product's collection order, and the episode from the list
        // position. Order 3 at position 11 gives S03E12.
        val seasonNumber = String.format("%02d", products[position].collection.order)
        val episodeNumber = String.format("%02d", position+1)
        val episodeCode = "S${seasonNumber}E${episodeNumber}"

        val resources = holder.view.context.resources
        // Looks up a drawable named "th_" plus the product bundle. If it is missing the id is 0,
        // and setImageResource(0) leaves the image empty.
        val id = resources.getIdentifier("drawable/th_" + products[position].bundle, null, holder.view.context.packageName)

        holder.episodeImage.setImageResource(id)
        holder.epNumberTextView.text = episodeCode
        holder.epTitleTextView.text = products[position].name

        holder.isDownloading = ZUDownloadManager.getInstance().isDownloadingProduct(products[position])
        // Icon priority: unpurchased shows premium, downloading shows the progress bar with no
        // icon, and not yet downloaded shows download. A purchased, downloaded item keeps the icon
        // the row already had until the branches below.
        if (!products[position].isPurchased)
            holder.listItemActionButton.setImageResource(R.drawable.li_btn_premium)
        else if (holder.isDownloading) {
            holder.listItemActionButton.setImageResource(0)
            holder.downloadProgressBar.visibility = View.VISIBLE
        }
        else if (!products[position].isDownloaded)
            holder.listItemActionButton.setImageResource(R.drawable.li_btn_download)
        // Download events for this product now go to this holder.
        products[position].setProductStatusListener(holder)

        if (!isSearch) {
            // Outside search, the delete icon replaces whatever icon was chosen above.
            holder.listItemActionButton.setImageResource(R.drawable.li_btn_delete)
            holder.listItemActionButton.setOnClickListener {
                holder.listItemActionButton.setImageResource(0)
                ZUFavoriteManager.getInstance().removeProduct(products[position])
                // Replacing the list rebinds every row, so positions shift after the removal.
                updateProducts(ZUFavoriteManager.getInstance().defaultProductList())
            }
        }
        else {
            // In search, only downloaded items get the favorite toggle. Other items keep the icon
            // set above, and a reused row drops the earlier item's toggle.
            if (products[position].isDownloaded) {
                // The icon reflects the favorite state at bind time.
                if (ZUFavoriteManager.getInstance().isProductFavorite(products[position]))
                    holder.listItemActionButton.setImageResource(R.drawable.li_btn_added)
                else holder.listItemActionButton.setImageResource(R.drawable.li_btn_add)

                holder.listItemActionButton.setOnClickListener {
                    // The state is checked again at click time, so the toggle follows
                    // ZUFavoriteManager rather than the icon shown.
                    if (ZUFavoriteManager.getInstance().isProductFavorite(products[position])) {
                        holder.listItemActionButton.setImageResource(R.drawable.li_btn_add)
                        ZUFavoriteManager.getInstance().removeProduct(products[position])
                    } else {
                        holder.listItemActionButton.setImageResource(R.drawable.li_btn_added)
                        ZUFavoriteManager.getInstance().addProduct(products[position])
                    }
                }
            } else holder.listItemActionButton.setOnClickListener(null)
        }
    }

    /**
     * Swaps in the new list and rebinds all rows through notifyDataSetChanged.
     */
    fun updateProducts(products: List<ZUProduct>) {
        this.products = products
        notifyDataSetChanged()
    }
}
