/*
 * Builds one updateAnnotations request that carries every pending local annotation change. The
 * request holds the downloaded version ids; the new and modified annotations, places, groups and
 * contents as DTOs; and the UUIDs of deleted items of each kind. Each helper reads one list from
 * its store and maps it element by element into an array of the same size, so an empty list gives
 * an empty array. Media for new contents is added as extra request bodies, and each content DTO
 * records the index of its attachment. The request is marked for retry, and the reply is parsed as
 * ResultUpdateAnnotations.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.dto.AnnotationsUpdateChangesDto;
import com.cyvotra.mylbw.api.impl.dto.ModifiedAnnotationDto;
import com.cyvotra.mylbw.api.impl.dto.ModifiedContentDto;
import com.cyvotra.mylbw.api.impl.dto.ModifiedGroupDto;
import com.cyvotra.mylbw.api.impl.dto.ModifiedPlaceDto;
import com.cyvotra.mylbw.api.impl.dto.NewAnnotationDto;
import com.cyvotra.mylbw.api.impl.dto.NewContentDto;
import com.cyvotra.mylbw.api.impl.dto.NewGroupDto;
import com.cyvotra.mylbw.api.impl.dto.NewPlaceDto;
import com.cyvotra.mylbw.api.impl.dto.ResultUpdateAnnotations;
import com.cyvotra.mylbw.model.Annotation;
import com.cyvotra.mylbw.model.AnnotationContent;
import com.cyvotra.mylbw.model.AnnotationPlace;
import com.cyvotra.mylbw.model.Group;
import com.cyvotra.mylbw.model.Version;

import java.util.ArrayList;
import java.util.List;

import app.reader.AppContext;
import app.reader.ServerConfig;
import reader.ReaderSession;
import reader.ServiceRequest;
import store.AnnotationStore;
import app.source.VersionSource;
import tasks.ServiceTask;

public class UploadAnnotationChangesTask extends ServiceTask<ResultUpdateAnnotations>
{
    UploadAnnotationChangesTask(AppContext _appContext)
    {
        super(_appContext);
        setApiLevel(ServerConfig.ApiLevel.M4);
    }

    /**
     * Each deleted-UUID helper turns a store list into an array. toArray with a zero-length array
     * allocates one sized to the list.
     */
    private String[] deletedAnnotationUuids()
    {
        return getContext().getAnnotationStore().getDeletedUuids().toArray(new String[0]);
    }

    private String[] deletedContentUuids()
    {
        // The content store's deleted contents are sent as bare UUIDs; no other fields go with
        // them.
        return getContext().getContentStore().findDeletedUuids().toArray(new String[0]);
    }

    private String[] deletedGroupUuids()
    {
        // Deleted groups also go only as UUIDs, from the group repository.
        return getContext().getGroupRepository().getDeletedUuids().toArray(new String[0]);
    }

    private String[] deletedPlaceUuids()
    {
        // Deleted places are read from the place source and sent as UUIDs.
        return getContext().getAnnotationPlaceSource().findDeletedUuids().toArray(new String[0]);
    }

    private Long[] versionIds()
    {
        final VersionSource _versionStore = getContext().getVersionSource();
        // Only versions in DOWNLOADED state are listed. The ids are copied into an ArrayList
        // first, so whatever collection findIdsByState returns becomes a Long array.
        return new ArrayList<>(_versionStore.findIdsByState(Version.VersionState.DOWNLOADED)).toArray(new Long[0]);
    }

    /**
     * Group membership is fetched from the annotation store by UUID, with one call per modified
     * annotation.
     */
    private ModifiedAnnotationDto[] modifiedAnnotationDtos()
    {
        final AnnotationStore _annotationStore = getContext().getAnnotationStore();
        final List<Annotation> _allAnnotations = _annotationStore.getModifiedAnnotations();
        final ModifiedAnnotationDto[] _result = new ModifiedAnnotationDto[_allAnnotations.size()];

        // total holds the array length, and index i lines up the list element with its slot in the
        // result.
        for (int i = 0, total = _result.length; i < total; i++) {
            final Annotation _annotation = _allAnnotations.get(i);
            _result[i] = toModifiedAnnotationDto(_annotation, _annotationStore.getGroupUuids(_annotation.getUuid()));
        }

        return _result;
    }

    private ModifiedContentDto[] modifiedContentDtos()
    {
        // Modified contents go out with only UUID, update time and note. Their type and parent
        // annotation are not resent.
        final List<AnnotationContent> _allContents = getContext().getContentStore().findModified();
        final ModifiedContentDto[] _result = new ModifiedContentDto[_allContents.size()];

        for (int i = 0, total = _result.length; i < total; i++) {
            _result[i] = toModifiedContentDto(_allContents.get(i));
        }

        return _result;
    }

    private ModifiedGroupDto[] modifiedGroupDtos()
    {
        // Each modified group becomes a DTO with its UUID and name.
        final List<Group> _allGroups = getContext().getGroupRepository().getModifiedGroups();
        final ModifiedGroupDto[] _result = new ModifiedGroupDto[_allGroups.size()];

        for (int i = 0, total = _result.length; i < total; i++) {
            _result[i] = toModifiedGroupDto(_allGroups.get(i));
        }

        return _result;
    }

    private ModifiedPlaceDto[] modifiedPlaceDtos()
    {
        // Modified places come from the place source and keep their list order in the array.
        final List<AnnotationPlace> _allPlaces = getContext().getAnnotationPlaceSource().findModified();
        final ModifiedPlaceDto[] _result = new ModifiedPlaceDto[_allPlaces.size()];

        for (int i = 0, total = _result.length; i < total; i++) {
            _result[i] = toModifiedPlaceDto(_allPlaces.get(i));
        }

        return _result;
    }

    private NewAnnotationDto[] newAnnotationDtos()
    {
        final AnnotationStore _annotationStore = getContext().getAnnotationStore();
        // New annotations also carry their group UUIDs, looked up per annotation as for modified
        // ones.
        final List<Annotation> _newAnnotations = _annotationStore.getNewAnnotations();
        final NewAnnotationDto[] _result = new NewAnnotationDto[_newAnnotations.size()];

        for (int i = 0, total = _result.length; i < total; i++) {
            final List<String> _groupUuids = _annotationStore.getGroupUuids(_newAnnotations.get(i).getUuid());
            _result[i] = toNewAnnotationDto(_newAnnotations.get(i), _groupUuids);
        }

        return _result;
    }

    private NewContentDto[] newContentDtos()
    {
        // This reads the same findNew list that RemoveStaleContentTask prunes.
        final List<AnnotationContent> _newContents = getContext().getContentStore().findNew();
        final NewContentDto[] _result = new NewContentDto[_newContents.size()];

        for (int i = 0, total = _result.length; i < total; i++) {
            _result[i] = toNewContentDto(_newContents.get(i));
        }

        return _result;
    }

    private NewGroupDto[] newGroupDtos()
    {
        // New groups come from the group repository and map to DTOs with UUID and name.
        final List<Group> _newGroups = getContext().getGroupRepository().getNewGroups();
        final NewGroupDto[] _result = new NewGroupDto[_newGroups.size()];

        for (int i = 0, total = _result.length; i < total; i++) {
            _result[i] = toNewGroupDto(_newGroups.get(i));
        }

        return _result;
    }

    private NewPlaceDto[] newPlaceDtos()
    {
        // New places from the place source are mapped one to one into DTOs.
        final List<AnnotationPlace> _newPlaces = getContext().getAnnotationPlaceSource().findNew();
        final NewPlaceDto[] _result = new NewPlaceDto[_newPlaces.size()];

        for (int i = 0, total = _result.length; i < total; i++) {
            _result[i] = toNewPlaceDto(_newPlaces.get(i));
        }

        return _result;
    }

    /**
     * Color and type are sent as their database values, not as enum names.
     */
    private NewAnnotationDto toNewAnnotationDto(Annotation _annotation, List<String> _groupUuids)
    {
        log.debug("annotation.date=", _annotation.getUpdateTime());
        NewAnnotationDto _dto = new NewAnnotationDto();
        _dto.setColor(_annotation.getColor().getDbValue());
        _dto.setType(_annotation.getType().getDbValue());
        _dto.setUpdateTime(_annotation.getUpdateTime());
        _dto.setUuid(_annotation.getUuid());
        _dto.setGroups(_groupUuids);

        return _dto;
    }

    /**
     * Unlike a modified content, a new content carries its parent annotation UUID and its type.
     * fillRequest later reads that type to decide whether to attach media.
     */
    private NewContentDto toNewContentDto(AnnotationContent content)
    {
        NewContentDto _dto = new NewContentDto();
        _dto.setAnnotationId(content.getAnnotationUuid());
        _dto.setNote(content.getNote());
        _dto.setType(content.getType().getDbValue());
        _dto.setUpdateTime(content.getUpdateTime());
        _dto.setUuid(content.getUuid());
        return _dto;
    }

    /**
     * Only UUID and name are sent for a new group; its version is merely logged.
     */
    private NewGroupDto toNewGroupDto(Group group)
    {
        log.debug("group.version=", group.getVersion());
        NewGroupDto _dto = new NewGroupDto();
        _dto.setUuid(group.getUuid());
        _dto.setName(group.getName());
        return _dto;
    }

    /**
     * A new place carries its page and word range, version id and parent annotation UUID, so the
     * server can link it.
     */
    private NewPlaceDto toNewPlaceDto(AnnotationPlace place)
    {
        NewPlaceDto _dto = new NewPlaceDto();
        _dto.setAnnotationId(place.getAnnotationUuid());
        _dto.setStartPage(place.getStartPage());
        _dto.setEndPage(place.getEndPage());
        _dto.setUpdateTime(place.getUpdateTime());
        _dto.setStartWord(place.getStartWord());
        _dto.setEndWord(place.getEndWord());
        _dto.setVersionId(place.getVersionId());
        _dto.setUuid(place.getUuid());
        return _dto;
    }

    /**
     * Fills the same fields as toNewAnnotationDto; only the DTO class differs.
     */
    private ModifiedAnnotationDto toModifiedAnnotationDto(Annotation _annotation, List<String> _groupUuids)
    {
        ModifiedAnnotationDto _dto = new ModifiedAnnotationDto();
        _dto.setColor(_annotation.getColor().getDbValue());
        _dto.setType(_annotation.getType().getDbValue());
        _dto.setUpdateTime(_annotation.getUpdateTime());
        _dto.setUuid(_annotation.getUuid());
        _dto.setGroups(_groupUuids);

        return _dto;
    }

    private ModifiedContentDto toModifiedContentDto(AnnotationContent content)
    {
        ModifiedContentDto _dto = new ModifiedContentDto();
        _dto.setUuid(content.getUuid());
        _dto.setUpdateTime(content.getUpdateTime());
        _dto.setNote(content.getNote());
        return _dto;
    }

    /**
     * Same fields as a new group.
     */
    private ModifiedGroupDto toModifiedGroupDto(Group group)
    {
        ModifiedGroupDto _dto = new ModifiedGroupDto();
        _dto.setUuid(group.getUuid());
        _dto.setName(group.getName());
        return _dto;
    }

    /**
     * A modified place leaves out the annotation UUID and version id that a new place sends.
     */
    private ModifiedPlaceDto toModifiedPlaceDto(AnnotationPlace place)
    {
        ModifiedPlaceDto _dto = new ModifiedPlaceDto();
        _dto.setUuid(place.getUuid());
        _dto.setStartPage(place.getStartPage());
        _dto.setEndPage(place.getEndPage());
        _dto.setStartWord(place.getStartWord());
        _dto.setEndWord(place.getEndWord());
        _dto.setUpdateTime(place.getUpdateTime());
        return _dto;
    }

    @Override
    protected void fillRequest(ServiceRequest _request)
    {
        _request.setUrl(getServiceHelper().getBaseUrl());
        AnnotationsUpdateChangesDto _request_body = new AnnotationsUpdateChangesDto();
        // The session is used here only to open the media streams for attachments.
        ReaderSession _session = getContext().getDataSource();
        _request_body.setVersionIds(versionIds());
        _request_body.setNewAnnotations(newAnnotationDtos());
        _request_body.setNewPlaces(newPlaceDtos());
        _request_body.setNewGroups(newGroupDtos());
        // Kept in a local so the loop below can set attachment indexes on the same DTO objects
        // that were already placed in the body.
        final NewContentDto[] _newContentDtos = newContentDtos();
        _request_body.setNewContents(_newContentDtos);
        _request_body.setModifiedGroups(modifiedGroupDtos());
        _request_body.setModifiedAnnotations(modifiedAnnotationDtos());
        _request_body.setModifiedPlaces(modifiedPlaceDtos());
        _request_body.setModifiedContents(modifiedContentDtos());
        _request_body.setDeletedContents(deletedContentUuids());
        _request_body.setDeletedPlaces(deletedPlaceUuids());
        _request_body.setDeletedAnnotations(deletedAnnotationUuids());
        _request_body.setDeletedGroups(deletedGroupUuids());

        responseType = ResultUpdateAnnotations.class;
        // Retry is set only on this request among the task classes in this package.
        _request.setRetry(true);
        _request.setContentType("annotations");
        _request.setMethodName("updateAnnotations");

        // media contents are sent as attachments referenced by index
        for (NewContentDto _contentDto : _newContentDtos) {
            // The DTO's stored type value is mapped back to a ContentType to test for media. For
            // each media item, the stream opened by the content UUID is added as a body, and the
            // value addBody returns becomes that DTO's attachment index.
            if (AnnotationContent.ContentType.find(_contentDto.getType()).hasMedia()) {
                _contentDto.setAttachmentIndex( _request.addBody(_session.openStream(_contentDto.getUuid())) );
            }
        }

        // Set after the loop, so the attachment indexes are already on the content DTOs when the
        // body is attached.
        _request.setJsonBody(_request_body);
    }
}
