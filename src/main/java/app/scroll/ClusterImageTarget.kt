package app.scroll

import android.graphics.drawable.Drawable

/** Target that puts the loaded place image into the marker icon.  */
class ClusterImageTarget(
    val renderer: ClusterItemRenderer,
    val callback: h.i.a.b.i.h.d
) : h.d.a.o.i.c<Drawable>() {
    /**
     * The drawable must be in the renderer's shared image view before the icon is built from it.
     */
    override fun b(resource: Drawable, transition: h.d.a.o.j.b<in Drawable>?) {
        renderer.imageView.setImageDrawable(resource)
        val icon = renderer.iconGenerator.a()
        callback.b(h.i.a.b.i.h.b.f(icon))
    }

    override fun g(placeholder: Drawable?) {}
}
