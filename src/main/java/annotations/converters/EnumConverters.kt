/*
 * Converts entity fields that Room cannot store directly into strings and back, with each
 * conversion paired with its inverse. Enums are stored by constant name and restored with valueOf,
 * which throws on a name no longer in the enum. ExtendedLoadingStatus and PageInfo are stored as
 * JSON text through the default Json instance.
 */
package annotations.converters

import androidx.room.TypeConverter
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadState
import app.annotation.PageInfo
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationKind
import annotation.entity.MarkColor
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.entity.DocumentKind

class EnumConverters {

    @TypeConverter
    fun stateToString(value: LoadState) = value.name

    @TypeConverter
    fun stringToState(value: String) = LoadState.valueOf(value)



    @TypeConverter
    fun kindToString(value: DocumentKind) = value.name

    @TypeConverter
    fun stringToKind(value: String) = DocumentKind.valueOf(value)


    /**
     * Both directions use the default Json configuration, so stored text decodes only if it
     * matches the class's current serialized form.
     */
    @TypeConverter
    fun payloadToJson(value: ExtendedLoadingStatus) = Json.encodeToString(value)

    @TypeConverter
    fun jsonToPayload(value: String) = Json.decodeFromString<ExtendedLoadingStatus>(value)




    @TypeConverter
    fun pageInfoToJson(pageInfo: PageInfo) = Json.encodeToString(pageInfo)

    @TypeConverter
    fun jsonToPageInfo(value: String) = Json.decodeFromString<PageInfo>(value)


    @TypeConverter
    fun nestedTypeToString(value: AnnotationAttachmentEntity.ContentType) = value.name

    @TypeConverter
    fun stringToNestedType(value: String) = AnnotationAttachmentEntity.ContentType.valueOf(value)


    @TypeConverter
    fun typeToString(value: AnnotationKind) = value.name

    @TypeConverter
    fun stringToType(value: String) = AnnotationKind.valueOf(value)

    /**
     * Only this pair accepts null, and a null column passes straight through in both directions.
     */
    @TypeConverter
    fun nullableLevelToString(level: MarkColor?): String? = level?.name
    @TypeConverter
    fun stringToNullableLevel(s: String?): MarkColor? = s?.let(MarkColor::valueOf)
}
