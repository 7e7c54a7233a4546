package app.annotations.data

import annotation.entity.AnnotationFolderEntity
import app.annotation.AnnotationFolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FoldersFlow(private val upstream: Flow<List<AnnotationFolderEntity>>) :
    Flow<List<AnnotationFolder>> {


    override suspend fun collect(collector: FlowCollector<List<AnnotationFolder>>) {
        // Each upstream list gives exactly one mapped list, in the same order, and an empty list
        // emits an empty list.
        upstream.collect { folders ->
            collector.emit(folders.map(AnnotationFolderEntity::toDomain))
        }
    }
}
