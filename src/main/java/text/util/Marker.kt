/*
 * Declares an empty class Marker with no members or behavior.
 */
package text.util

class Marker
