/*
 * Empty subclass of FileProvider; all file-sharing behaviour is inherited unchanged.
 */
package com.selretro.zyc.tools

import androidx.core.content.FileProvider

class AppProvider : FileProvider()
