/*
 * Shared UI helpers: one app-wide toast that replaces the previous one, navigation that takes
 * either an Activity class or a ready Intent, Glide loaders that differ only in crop and caching,
 * click-listener wiring, dp conversion, blank-text checks and timestamp trimming. The toast, dp
 * and blank-check helpers read App.context, so the application object must be set up before they
 * run.
 */
package com.bratanor.yingxue.ext

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bratanor.yingxue.app.App

/**
 * Last toast shown, kept at top level so every caller shares it and the next call can cancel it.
 */
var mToast: Toast? = null
/**
 * Cancelling first means rapid calls replace the visible toast instead of queuing; any object is
 * accepted because it is shown through toString().
 */
fun toast(msg: Any) {
    mToast?.cancel()
    mToast = Toast.makeText(App.context, msg.toString(), Toast.LENGTH_SHORT)
    mToast?.show()
}

/**
 * An argument that is neither a Class nor an Intent is ignored without error.
 */
fun Context.goto(any: Any) {
    if (any is Class<*>)
        startActivity(Intent(this, any))
    else if (any is Intent)
        startActivity(any)
}

fun Fragment.goto(any: Any) {
    if (any is Class<*>)
        startActivity(Intent(context, any))
    else if (any is Intent)
        startActivity(any)
}

/**
 * The placeholder is applied only when given; DiskCacheStrategy.ALL keeps both the source and the
 * resized image on disk.
 */
fun ImageView.load(url: Any, placeholder: Int? = null) {
    Glide.with(context).load(url).run {
        if (placeholder != null) placeholder(placeholder)
        diskCacheStrategy(DiskCacheStrategy.ALL)
        into(this@load)
    }
}

fun ImageView.loadCircle(url: Any, placeholder: Int? = null) {
    Glide.with(context)
        .load(url)
        .run {
            if (placeholder != null) placeholder(placeholder)
            circleCrop()
            diskCacheStrategy(DiskCacheStrategy.ALL)
            into(this@loadCircle)
        }
}

/**
 * Skips both disk and memory caches, so an image that changed behind the same url is fetched again
 * rather than served from a cached copy.
 */
fun ImageView.loadCircleNoCache(url: Any, placeholder: Int? = null) {
    Glide.with(context)
        .load(url)
        .run {
            if (placeholder != null) placeholder(placeholder)
            circleCrop()
            diskCacheStrategy(DiskCacheStrategy.NONE)
            skipMemoryCache(true)
            into(this@loadCircleNoCache)
        }
}

fun ImageView.loadRound(url: Any, placeholder: Int? = null) {
    Glide.with(context).load(url).run {
        if (placeholder != null) placeholder(placeholder)
        // CenterCrop runs first so the corners are rounded on the cropped bounds; the radius of 10
        // is in pixels, not dp.
        transform(CenterCrop(), RoundedCorners(10))
        diskCacheStrategy(DiskCacheStrategy.ALL)
        into(this@loadRound)
    }
}

/**
 * Registers the receiver listener on each view passed in, so one listener handles all their
 * clicks.
 */
fun View.OnClickListener.initListener(vararg views: View) = views.forEach { it.setOnClickListener(this) }

/**
 * Adds 0.5 before truncating to round to the nearest pixel: dp 10 at density 2.75 gives 27.5 + 0.5
 * = 28.0, so 28.
 */
fun dp2px(dp: Int) = App.context.resources.displayMetrics.density.let { scale -> (dp * scale + 0.5f).toInt() }

/**
 * Returns the text unchanged, surrounding spaces included, or null after toasting the message when
 * it is empty or only whitespace.
 */
fun TextView.checkBlank(message: String) = text.toString().run {
    if (isBlank()) {
        toast(message)
        null
    } else this
}

/**
 * Keeps the first 16 characters and turns the 'T' separator into a space; a string shorter than 16
 * characters makes substring throw.
 */
fun String.formatTime() = this.substring(0..15).replace("T", " ")
