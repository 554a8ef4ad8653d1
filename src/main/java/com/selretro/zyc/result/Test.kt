/*
 * Two-axis spec sample: value1 and value2 name the axes, and spec lists value combinations.
 */
package com.selretro.zyc.result

class Test {

	var value1: String = ""

	var value2: String = ""

	val spec: MutableList<Value> = mutableListOf()

	data class Value(
			var value1: String = "",
			var value2: String = "",
			var price: Double = 0.0,
			var stock: Int = 0
	)

	companion object {

		// Builds all four combinations of the two axes, each with zero price and zero stock.
		fun testData(): Test {
			val data = Test()
			data.value1 = "颜色"
			data.value2 = "大小"

			data.spec.addAll(mutableListOf(
					Value("红色","大",0.0,0),
					Value("红色","小",0.0,0),
					Value("绿色","大",0.0,0),
					Value("绿色","小",0.0,0)
			))

			return data
		}
	}

}
