/*
 * Lists the episodes of one collection as rows showing a thumbnail, a season/episode label, the
 * title and an action button. Products are read from the product manager at construction and again
 * in updateCollection, which rebinds every row. Each bound holder registers itself as its
 * product's status listener, so download start, progress, failure and finish events update that
 * row's button and progress bar directly. Row taps, and button taps on rows that are not
 * downloaded, are passed to onItemClick as a position. Button taps on a downloaded row instead
 * toggle the product in the favorites manager.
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

import br.com.belvizo.balboa.models.entities.ZUCollection
import br.com.belvizo.balboa.models.entities.ZUProduct
import br.com.belvizo.balboa.models.managers.ZUDownloadManager
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager
import br.com.belvizo.balboa.models.managers.ZUProductManager
import br.com.belvizo.turmadamonica.R

class HomePlaylistAdapter(private var collection: ZUCollection): RecyclerView.Adapter<HomePlaylistAdapter.PlaylistViewHolder>() {

    /**
     * Receives the tapped row position; when null, taps are ignored.
     */
    var onItemClick: ((Int) -> Unit)? = null

    var products: List<ZUProduct> =
        ZUProductManager.getInstance().productsWithCollection(collection)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.video_list_item, parent, false)

        val episodeImage = view.findViewById<ImageView>(R.id.episodeImage)
        val watchingTextView = view.findViewById<TextView>(R.id.watchingTextView)
        val epNumberTextView = view.findViewById<TextView>(R.id.epNumberTextView)
        val epTitleTextView = view.findViewById<TextView>(R.id.epTitleTextView)
        val downloadProgressBar = view.findViewById<ProgressBar>(R.id.downloadProgressBar)
        val listItemActionButton = view.findViewById<ImageButton>(R.id.listItemActionButton)

        return PlaylistViewHolder(
            view,
            episodeImage,
            watchingTextView,
            epNumberTextView,
            epTitleTextView,
            downloadProgressBar,
            listItemActionButton)
    }

    /**
     * Every position is its own view type, so a holder is never reused for a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        // Label example: collection.order 3 at position 4 gives S03E05.
        val seasonString = String.format("%02d", collection.order)
        val episodeString = String.format("%02d", position + 1)
        val episodeName = "S${seasonString}E${episodeString}"

        // The thumbnail is looked up by name from the product's assets value; getIdentifier
        // returns 0 when no such drawable exists.
        val resId = holder.view.context.resources.getIdentifier(
            "drawable/th_${products[position].assets}",
            null,
            holder.view.context.packageName)

        holder.episodeImage.setImageResource(resId)
        holder.epNumberTextView.text = episodeName
        holder.epTitleTextView.text = products[position].name

        holder.isDownloading = ZUDownloadManager.getInstance().isDownloadingProduct(products[position])
        // The checks run in order. An unpurchased product always shows the premium icon, even
        // while downloading. A downloading product hides the icon and shows progress. The last
        // three branches cover downloaded state and favorites.
        if (!products[position].isPurchased) {
            holder.listItemActionButton.setImageResource(R.drawable.li_btn_premium)
        } else if (holder.isDownloading) {
            holder.listItemActionButton.setImageResource(0)
            holder.downloadProgressBar.visibility = View.VISIBLE
        } else if (!products[position].isDownloaded) {
            holder.listItemActionButton.setImageResource(R.drawable.li_btn_download)
        } else if (products[position].isDownloaded && ZUFavoriteManager.getInstance().isProductFavorite(products[position])) {
            holder.listItemActionButton.setImageResource(R.drawable.li_btn_added)
        } else if (products[position].isDownloaded) {
            holder.listItemActionButton.setImageResource(R.drawable.li_btn_add)
        }

        // Not downloaded: forward the click; downloaded: toggle favorite
        holder.listItemActionButton.setOnClickListener {
            // Here position is the value captured at bind time, not adapterPosition.
            if (!products[position].isDownloaded) {
                onItemClick?.invoke(position)
            } else {

                if (ZUFavoriteManager.getInstance().isProductFavorite(products[position])) {
                    // The icon is switched before the favorites manager is updated.
                    holder.listItemActionButton.setImageResource(R.drawable.li_btn_add)
                    ZUFavoriteManager.getInstance().removeProduct(products[position])
                } else {
                    holder.listItemActionButton.setImageResource(R.drawable.li_btn_added)
                    ZUFavoriteManager.getInstance().addProduct(products[position])
                }
            }
        }

        // This must follow setOnClickListener, which makes the button clickable; it leaves only
        // downloaded products' buttons clickable.
        holder.listItemActionButton.setClickable(products[position].isDownloaded)
        // Registers this holder so that later status events for the product update this row.
        products[position].setProductStatusListener(holder)
    }

    override fun getItemCount(): Int {
        return products.count()
    }

    fun updateCollection(collection: ZUCollection) {
        this.collection = collection
        products = ZUProductManager.getInstance().productsWithCollection(collection)
        this.notifyDataSetChanged()
    }

    /**
     * Builds a cancelable dialog with a single Ok button that cancels it; any exception thrown by
     * show is ignored, and then no dialog appears.
     */
    fun displayErrorDialog(context: Context, message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton("Ok") { dialog, _ ->
            dialog.cancel()
        }
        val alert = builder.create()
        try {
            alert.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Holds the row's views and receives the product's download status callbacks once it is bound.
     */
    inner class PlaylistViewHolder(
        val view: View,
        val episodeImage: ImageView,
        val watchingTextView: TextView,
        val epNumberTextView: TextView,
        val epTitleTextView: TextView,
        val downloadProgressBar: ProgressBar,
        val listItemActionButton: ImageButton
    ): RecyclerView.ViewHolder(view), ZUProduct.ProductStatusListener {

        /**
         * Set in onBindViewHolder from the download manager for the row's product.
         */
        var isDownloading = false

        init {

            view.setOnClickListener {
                // Uses adapterPosition, which is the holder's current position at the moment of
                // the tap.
                onItemClick?.invoke(adapterPosition)
            }
        }

        /**
         * Has the same effect as onDownloadStarted.
         */
        override fun onDowloadStarted() {
            listItemActionButton.setImageResource(0)
            downloadProgressBar.visibility = View.VISIBLE
        }

        override fun onDownloadStarted() {
            listItemActionButton.setImageResource(0)
            downloadProgressBar.visibility = View.VISIBLE
        }

        /**
         * Shows an error dialog naming the episode, restores the download icon and hides the
         * progress bar.
         */
        override fun onDownloadFailed() {
            this@HomePlaylistAdapter.displayErrorDialog(view.context, "Falha no download do episódio ${epTitleTextView.text}")
            listItemActionButton.setImageResource(R.drawable.li_btn_download)
            downloadProgressBar.visibility = View.INVISIBLE
        }

        override fun onDownloadFailedNoStorageAvailable() {
            this@HomePlaylistAdapter.displayErrorDialog(view.context, "Não há armazenamento suficiente bara baixar ${epTitleTextView.text}")
            listItemActionButton.setImageResource(R.drawable.li_btn_download)
            downloadProgressBar.visibility = View.INVISIBLE
        }

        /**
         * Shows the add icon and makes the button clickable, since a downloaded row's button
         * toggles favorites.
         */
        override fun onDownloadFinished() {
            downloadProgressBar.visibility = View.INVISIBLE
            listItemActionButton.setImageResource(R.drawable.li_btn_add)
            listItemActionButton.setClickable(true)
        }

        /**
         * Unlike onDownloadFinished, this only hides the progress bar.
         */
        override fun onDowloadFinished() {
            downloadProgressBar.visibility = View.INVISIBLE
        }

        override fun onRestore() {
        }

        /**
         * Converts byte counts to a percentage; for example, 250 of 1000 bytes gives 25.
         */
        override fun onProgress(bytesWritten: Long, totalSize: Long) {
            downloadProgressBar.progress = (1.0 * bytesWritten.toDouble() / totalSize.toDouble() * 100.0).toInt()
        }
    }
}
