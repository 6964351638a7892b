/*
 * Profile field name constants, each value a lowercase key string.
 */
package app.lorrelin

val imageKey = "image"
val nameKey = "name"
val qqGroupKey = "qqgroup"
val noticeKey = "notice"
val genderKey = "gender"
