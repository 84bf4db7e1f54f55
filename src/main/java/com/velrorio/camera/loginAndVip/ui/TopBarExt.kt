package com.velrorio.camera.loginAndVip.ui

import com.qmuiteam.qmui.widget.QMUITopBarLayout

/** QMUI 2.0.1 lacks updateBottomSeparatorColor: colour the layout's own 1px bottom divider instead. */
fun QMUITopBarLayout.updateBottomSeparatorColor(color: Int) = updateBottomDivider(0, 0, 1, color)
