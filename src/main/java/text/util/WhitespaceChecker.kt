/*
 * A char counts as blank if Java sees it as whitespace or a Unicode space character.
 */
package text.util

object WhitespaceChecker{
    fun isBlankChar(c:Char) = Character.isWhitespace(c) || Character.isSpaceChar(c)
}
