package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Interface for a project item.
 */
@Marshal
@ApiModel ( subTypes={ProjectItem.class, ProjectRepositoryItem.class, ProjectResourcePathItem.class, ProjectScheduleItem.class, ProjectCleanupTaskItem.class} )
public interface IProjectItem  {
	// no properties; property definitions are mutable/immutable specific
}
