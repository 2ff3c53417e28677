// Stand-in for EasyFloat's enums (com.lzf.easyfloat.enums).
package com.lzf.easyfloat.enums

enum class ShowPattern { FOREGROUND }

enum class SidePattern { RESULT_SIDE }
