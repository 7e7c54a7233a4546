package fit

/** How the page viewer fits a page into the view. */
enum class PageFitPolicy { WIDTH, HEIGHT, BOTH }
