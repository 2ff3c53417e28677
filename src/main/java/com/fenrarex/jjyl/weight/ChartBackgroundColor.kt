/*
 * Holds a mutable colour together with a start and stop float.
 */
package com.fenrarex.jjyl.weight

class ChartBackgroundColor(var stop:Float,var start:Float,var color:Int) {

}
