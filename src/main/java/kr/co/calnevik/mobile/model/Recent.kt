/*
 * Buckets for elapsed time, ordered from the longest to the shortest.
 */
package kr.co.calnevik.mobile.model

enum class Recent {
    AboveYear,
    AboveSixMonth,
    AboveThreeMonth,
    AboveMonth,
    AboveDay,
    AboveHour,
    AboveMin
}
