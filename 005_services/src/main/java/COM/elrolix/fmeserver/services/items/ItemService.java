/*
 * Turns a repository id and item name into the item's id, turning a lookup that finds nothing into
 * a NOT_FOUND exception.
 */
package COM.elrolix.fmeserver.services.items;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.dataaccess.items.daos.ItemDao;
import COM.elrolix.utility.MessageLogger;

import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Resolves repository items (workspaces) to ids through ItemDao.
 */
@Service
public class ItemService {
    private final ItemDao dao_;
    private final MessageLogger logger_;

    public ItemService(ItemDao itemDao, MessageLogger logger) {
        dao_ = itemDao;
        logger_ = logger;
    }

    /**
     * Never returns null. An item the repository does not hold throws NOT_FOUND.
     */
    public Long getItemId(Long repositoryId, String name) throws FMEServerException {
        // The DAO's Optional tells a missing item apart from a found one. Neither argument is
        // checked here before the lookup.
        Optional<Long> itemId = dao_.getId(repositoryId, name);

        if (!itemId.isPresent()) {
            // The message names the item but not the repository.
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(417058, name));
        }
        return itemId.get();
    }
}
