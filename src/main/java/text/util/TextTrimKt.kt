/*
 * Works on any CharSequence and returns a subsequence of the input, using WhitespaceChecker for
 * blanks.
 */
package text.util

// Strips leading and trailing blank characters
fun trim(text: CharSequence): CharSequence{
    var left = 0
    var right = text.length - 1
    var l = false
    while(left <= right){
        if (!l){
            if (WhitespaceChecker.isBlankChar(text[left])){
                left++
            } else {
                l = true
            }
        } else {
            if (WhitespaceChecker.isBlankChar(text[right])){
                right--
            } else {
                break
            }
        }
    }
    // "  ab " stops left at 2 and right at 3, giving "ab"; all-blank input pushes left past right,
    // so the result is empty.
    return text.subSequence(left, right+1)
}
