package annotations.converters

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow

/**
 ** FUNCTION USED TO RUN PROCESS CONCURRENTLY
 * @receiver PROCESS-LIST
 * @param concurrency: MAX NUMBER OF ITEMS PROCESSED AT ONCE
 * @param block: ACTION RUN FOR EACH ITEM
 * **/
suspend fun <T> List<T>.processConcurrently(
    concurrency: Int = Runtime.getRuntime().availableProcessors(),
    block: suspend (T) -> Unit
) = asFlow()
    .flatMapMerge(concurrency) { item -> flow { block(item); emit(item) } }
    .collect()
