/*
 * Formats a logged value by turning it into a list through the extractor and printing only the
 * items at each end. It falls back to toString when summarizing is off or the extractor returns
 * null.
 */
package app.client.core.logging

import app.log.DefaultDelimiters
import app.log.OutputFormatter
import app.log.LogLevelSource

class CollectionSummarizer(
   maxItems: Int = 4,
   val listExtractor: (Any?) -> List<*>?
): OutputFormatter {
   /**
    * Odd limits round up to the next even number, and anything below 4 becomes 4: a limit of 5
    * gives 6, and 1 gives 4.
    */
   val sizeLimit = (if (maxItems % 2 == 1) {
      maxItems + 1
   } else {
      maxItems
   }).coerceAtLeast(4)

   override fun delimiters(collection: Collection<*>): Triple<String, String, String> = DefaultDelimiters.defaultDelimiters

   override fun format(source: LogLevelSource, level: Int, name: String, value: Any, summarize: Boolean): String {
      if (summarize) {
         val list = listExtractor.invoke(value)
         if (list != null) {
            val size = list.size
            // shows the first and the last items, eliding the middle
            var half = minOf(size, sizeLimit) / 2
            // Half the limit comes from each end. With limit 4, ten items print as
            // [a0,a1,..,a8,a9]. At three times the limit or more, such as twelve items, the size
            // is put in front as 12:[.
            var str = "["
            if (size >= sizeLimit * 3) {
               str = "$size:["
            }
            (0 until half).forEach {
               str += "${list[it]},"
            }
            str += ".."
            half --
            while (half >= 0) {
               str += ",${list[size - half - 1]}"
               half --
            }
            return str + "]"
         }
      }
      return value.toString()
   }

   override fun toString() = "[$sizeLimit]"
}
