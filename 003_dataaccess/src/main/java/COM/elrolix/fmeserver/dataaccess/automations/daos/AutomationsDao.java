package COM.elrolix.fmeserver.dataaccess.automations.daos;

import COM.elrolix.fmeserver.dataaccess.automations.models.AutomationJdbc;
import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
public class AutomationsDao extends SafeJdbcDaoSupport
{
    public AutomationsDao(final DataSource dataSource, final SqlStatements sqlStatements)
    {
        super(dataSource, sqlStatements);
    }

    /**
     * Retrieves the information of an automation, if the given id refers to a valid
     * automation.
     *
     * @param id - the automation id
     *
     * @return an optional containing the automation information if the given id is valid,
     * otherwise an empty optional
     */
    public Optional<AutomationJdbc> getAutomation(final UUID id)
    {
        // Tags are read in their own query first so the row mapper can attach them. If no
        // automation row matches, the tags are dropped and an empty Optional is returned.
        final List<String> tags = getAutomationTags(id);
        return queryForObject(getSqlStatement("getAutomationById"),
                (rs, rowNum) -> mapRow(rs, rowNum, id, tags) ,
                id);
    }

    /**
     * Retrieves the tags of an automation.
     *
     * @param id - the automation id
     *
     * @return the list of tags of the automation with the given id
     */
    private List<String> getAutomationTags(final UUID id)
    {
        // An automation with no tags yields an empty list, not null.
        return getJdbcTemplate().queryForList(
                getSqlStatement("getAutomationTagsById"),
                String.class ,
                id);
    }

    /**
     * The id comes from the caller, not the row, so the query need not select it. rowNum is
     * unused.
     */
    private AutomationJdbc mapRow(final ResultSet rs, final int rowNum, final UUID id, final List<String> tags) throws SQLException
    {
        return new AutomationJdbc(
                id,
                rs.getString("name"),
                tags,
                rs.getTimestamp("created"),
                rs.getTimestamp("updated"),
                rs.getBoolean("is_enabled"),
                rs.getString("owner_name")
        );
    }

}
