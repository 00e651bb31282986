/*
 * Declares an empty class with no members or behaviour.
 */
package com.lantaza.view.view

class BottomLayout {

}
