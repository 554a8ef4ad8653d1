/*
 * Hands out the app's image loader: ILFactory.getLoader()
 * (from Java ILFactory.INSTANCE.getLoader()).
 */
package android.majiaqi.lib.imageloader

object ILFactory {
    private val loader: ILoader = GlideLoader()

    fun getLoader(): ILoader = loader
}
