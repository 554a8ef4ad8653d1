/*
 * Stands in for Fragmentation's FragmentAnimator: the transition an activity asks for in
 * onCreateFragmentAnimator. Transitions are an animation engine's part and are not played here:
 * the stack switches fragments at once.
 */
package me.yokeyword.fragmentation.anim

open class FragmentAnimator
