// Stand-in for AndroidAutoSize's CancelAdapt marker (me.jessyan.autosize.internal).
package me.jessyan.autosize.internal

interface CancelAdapt
