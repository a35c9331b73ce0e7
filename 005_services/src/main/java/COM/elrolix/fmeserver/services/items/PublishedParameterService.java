/*
 * Lists the published parameters of an item by mapping each DAO row to a PublishedParameter.
 */
package COM.elrolix.fmeserver.services.items;

import COM.elrolix.fmeserver.dataaccess.items.daos.PublishedParameterDao;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * The published parameters of repository items.
 */
@Service
public class PublishedParameterService {
    private final PublishedParameterDao dao_;

    public PublishedParameterService(PublishedParameterDao publishedParameterDao) {
        dao_ = publishedParameterDao;
    }

    /**
     * itemId is unboxed for the DAO's long parameter, so a null id throws NullPointerException. An
     * item with no parameters gives an empty list.
     */
    public List<PublishedParameter> getPublishedParameters(Long itemId) {
        return dao_.list(itemId).stream().map(PublishedParameter::toService).collect(Collectors.toList());
    }
}
