/*
 * Stands in for Fragmentation's DefaultHorizontalAnimator (horizontal slide); not played, see
 * FragmentAnimator.
 */
package me.yokeyword.fragmentation.anim

class DefaultHorizontalAnimator : FragmentAnimator()
