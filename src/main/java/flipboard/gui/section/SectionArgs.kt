/*
 * Holds the shared argument keys, request codes and refresh threshold for the section screen.
 */
package flipboard.gui.section

val SECTION_ID_KEY = "sid"

val NAV_FROM_KEY = "nav_from"

val DETAIL_REQUEST_CODE = 20034

val SUBSECTION_REQUEST_CODE = 600

val WHITE_ICONS_KEY = "use_white_icons"

val REFRESH_THRESHOLD = 0.9
