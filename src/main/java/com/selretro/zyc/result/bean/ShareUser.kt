/*
 * Holds a single nullable field, inviteeMobile, that starts as null.
 */
package com.selretro.zyc.result.bean

class ShareUser {
    var inviteeMobile: String? = null
}
