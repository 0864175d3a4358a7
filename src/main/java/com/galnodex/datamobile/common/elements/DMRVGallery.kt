/*
 * Shows a horizontal strip of photo thumbnails for one article, read from a folder named after
 * artID under Constants.imagesPath(). Setting artID rescans that folder. When the settings ask for
 * it, the setter also fetches images from the server on a background thread and rescans again on
 * the UI thread. Cell 0 starts the camera app, which writes a new time-named JPEG into the same
 * folder. That file waits in createdPhoto until the host passes it back to createPhoto after the
 * activity result.
 */
package com.galnodex.datamobile.common.elements

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.LoadHelperNew
import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.utils.UtilsNew
import java.io.File

/**
 * Лента фото товара: файлы imagesPath()/<artID>/ (загруженные с сервера и снятые на терминале).
 * The first cell takes a new photo with the camera app; the card hands the result back through
 * createPhoto(getCreatedPhoto()).
 */
class DMRVGallery @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    /**
     * takePhoto needs this to build the FileProvider URI and start the camera; while it is null,
     * the camera cell does nothing.
     */
    var parentActivity: DMBaseFragmentActivity? = null
    var artName: String = ""
    var artID: String = ""
        set(value) {
            field = value
            // Each assignment rescans at once, so the strip first shows the files already on the
            // device.
            loadPhotos()
            // Настройка "при открытии": фото товаров берутся с сервера, когда открывается карточка
            if (DMSettings.TypeLoadPhoto_2 == Enums.TypeLoadPhoto.ON_OPEN && DMSettings.WebUse) Thread {
                try {
                    SOAP.getResponse("GetArtImages", SOAP.userData().toString())?.let { LoadHelperNew.loadArtImagesFromServer(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                post { loadPhotos() }
            }.start()
        }

    /**
     * Adapter position p shows photos[p - 1], because position 0 is the camera cell.
     */
    private val photos = ArrayList<File>()
    /**
     * The file the camera was asked to write, kept from takePhoto until createPhoto clears it.
     */
    private var createdPhoto: File? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = GalleryAdapter()
    }

    private fun artDir(): File = File(Constants.imagesPath() + "/" + artID)

    private fun loadPhotos() {
        photos.clear()
        // Keeps files ending in png, jpg or jpeg in any letter case, sorted by name, so the
        // time-named shots sort among themselves in shooting order. A missing folder makes
        // listFiles return null, which leaves the strip empty.
        artDir().listFiles()?.filter { it.isFile && it.name.matches(Regex("(?i).+\\.(png|jpg|jpeg)")) }
            ?.sortedBy { it.name }?.let { photos.addAll(it) }
        adapter?.notifyDataSetChanged()
    }

    /** Снимок камерой в новый файл товара; результат приходит в карточку (REQUEST_CREATE_NEW_ART_PHOTO). */
    fun takePhoto() {
        val activity = parentActivity ?: return
        try {
            val dir = artDir()
            // An article with no photos may have no folder yet.
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, UtilsNew.getInstance().getCurrentTimeAndDate("yyyyMMdd_HHmmss") + ".jpg")
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no app can handle the capture intent, a toast is shown and nothing is launched.
            if (intent.resolveActivity(activity.packageManager) == null) {
                AlertInstruments.getInstance().showToast(UtilsNew.getInstance().getResourcesString(R.string.res_art_photo_no_camera))
                return
            }
            // The camera app receives a content URI from this package's FileProvider authority,
            // with write permission granted, so it can write the full image into the file.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // Recorded only after every check has passed, just before launching. The result comes
            // back to the activity under REQUEST_CREATE_NEW_ART_PHOTO.
            createdPhoto = file
            activity.startActivityForResult(intent, Constants.REQUEST_CREATE_NEW_ART_PHOTO)
        } catch (e: Exception) {
            e.printStackTrace()
            AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_error), e.message ?: "")
        }
    }

    /** Файл, в который снималось последнее фото. */
    fun getCreatedPhoto(): File? = createdPhoto

    /** Добавляет снятое фото в ленту (если камера его записала). */
    fun createPhoto(photo: File?) {
        // The camera may return without writing, which leaves a missing or empty file; such files,
        // and files already listed, are skipped. A new photo goes to the end of the strip rather
        // than into name order, and createdPhoto is cleared in every case.
        if (photo != null && photo.exists() && photo.length() > 0 && !photos.contains(photo)) {
            photos.add(photo)
            adapter?.notifyDataSetChanged()
        }
        createdPhoto = null
    }

    private inner class GalleryAdapter : RecyclerView.Adapter<GalleryAdapter.Holder>() {
        inner class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            /**
             * Cells are square, with the strip's height as the side. Before layout the height is
             * 0, so 96 dp is used instead: at density 3 that gives 288 px.
             */
            val size = (parent.height.takeIf { it > 0 } ?: (96 * resources.displayMetrics.density).toInt())
            val image = ImageView(parent.context)
            image.layoutParams = RecyclerView.LayoutParams(size, size)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setPadding(4, 4, 4, 4)
            return Holder(image)
        }

        /**
         * The extra cell is the camera button.
         */
        override fun getItemCount(): Int = photos.size + 1

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (position == 0) {
                holder.image.setImageResource(android.R.drawable.ic_menu_camera)
                holder.image.contentDescription = UtilsNew.getInstance().getResourcesString(R.string.res_art_photo_add)
                holder.image.setOnClickListener { takePhoto() }
                return
            }
            val file = photos[position - 1]
            holder.image.contentDescription = artName
            // Holders are recycled between the camera cell and photo cells, so the camera click
            // listener must be removed here.
            holder.image.setOnClickListener(null)
            // Thumbnails only: decode at about 1/8 of the side
            val options = BitmapFactory.Options()
            // A sample size of 8 keeps one pixel in eight along each side. A 4000×3000 photo
            // becomes a 500×375 bitmap, 1/64 of the pixels.
            options.inSampleSize = 8
            // decodeFile returns null for a file it cannot read, which leaves the cell without an
            // image.
            holder.image.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath, options))
        }
    }
}
