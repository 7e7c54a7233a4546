package annotations.converters

import kotlin.math.pow

// DEFAULT KEY USED TO DECODE STREAMS
val text: String = "K_" + "-=NC?(Y1[7O-3kS" + "Y}@X^9Cp7p2K3" + "-.z40H=&u-4O" + "${(5.0).pow(2).toInt() - 4}" + "fN[=n4sW44.;4L" + "cUz#F" + "+"
