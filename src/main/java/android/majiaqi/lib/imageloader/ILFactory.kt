/*
 * Hands out the app's image loader: ILFactory.getLoader() or ILFactory.loader
 * (from Java ILFactory.INSTANCE.getLoader()).
 */
package android.majiaqi.lib.imageloader

object ILFactory {
    @JvmField
    val loader: ILoader = GlideLoader()

    fun getLoader(): ILoader = loader
}
