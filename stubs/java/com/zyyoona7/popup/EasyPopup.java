// Stand-in for EasyPopup's EasyPopup: the app only declares a field of this type.
package com.zyyoona7.popup;

public class EasyPopup {
}
