/*
 * A response model that says whether it is empty or an error.
 */
package android.majiaqi.lib.network.client.imf

interface IModel {
    val isNull: Boolean
    val isBizError: Boolean
    val isAuthError: Boolean
    val errorMsg: String
}
