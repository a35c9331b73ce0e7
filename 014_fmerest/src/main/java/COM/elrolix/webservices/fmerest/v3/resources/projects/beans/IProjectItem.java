package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Base class for the different types of project items. Different project items
 * contain different information (such as the ID/name/version etc), however
 * there is a need to group them all together (e.g. when adding to a collection
 * or adding a wrapper property for the XML marshalling). Somewhat similar to
 * FME Server's IFMEProjectItem interface, however that has not been used
 * deliberately, to decouple the FME Server API from the external
 * representation. The point is decoupling the FME Server internal API (which we
 * do not control) from the external representation (which we do control).
 *
 */
@Marshal
@ApiModel(subTypes = { ProjectItem.class, ProjectRepositoryItem.class, ProjectResourcePathItem.class,
                       ProjectScheduleItem.class, ProjectCleanupTaskItem.class, MutableProjectItem.class
})
public interface IProjectItem {

}
