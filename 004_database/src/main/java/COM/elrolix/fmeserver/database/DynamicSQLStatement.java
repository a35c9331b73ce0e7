/*
 * Rewrites SQL text held in one mutable field by replacing every occurrence of a mark with text or
 * with a "?" placeholder. The clause methods return this so calls can be chained, and getStatement
 * gives the current text. A mark that no call replaces stays in the text, so the caller must fill
 * or remove each mark before running the statement. Values are bound in the order their
 * placeholders appear.
 */
package COM.elrolix.fmeserver.database;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;

/**
 * A statement from the SQL bundle with marked places that the data-access code fills in before
 * the statement is run. The marks are:
 * <ul>
 *   <li>{WHERE} - the WHERE clause (given with or without its leading WHERE keyword);</li>
 *   <li>{WHERE_PREDICATE} - extra conditions added to a WHERE clause the statement holds;</li>
 *   <li>{JOIN} - an extra join;</li>
 *   <li>{TABLES} and {ORDER_BY} - the table and ORDER BY texts of a filtered statement;</li>
 *   <li>{OFFSET}, and {LIMIT} or {OFFSET_PLUS_LIMIT} - the paging placeholders. The offset is bound
 *   before the limit; {OFFSET_PLUS_LIMIT} is for databases that take the last row number rather
 *   than a row count.</li>
 * </ul>
 * Every value is bound through a "?" placeholder; the texts put in the marks come from the code,
 * never from a request.
 */
public class DynamicSQLStatement {
    private static final String kWhere = "{WHERE}";
    private static final String kWherePredicate = "{WHERE_PREDICATE}";
    private static final String kJoin = "{JOIN}";
    private static final String kTables = "{TABLES}";
    private static final String kOrderBy = "{ORDER_BY}";
    private static final String kOffset = "{OFFSET}";
    private static final String kLimit = "{LIMIT}";
    private static final String kOffsetPlusLimit = "{OFFSET_PLUS_LIMIT}";

    /**
     * Replaced in place by every call. Once rewritten, an instance cannot go back to its template.
     */
    private String statement_;

    public DynamicSQLStatement(String statement) {
        statement_ = statement;
    }

    /**
     * Null or blank input gives an empty clause, which removes the mark. For example, "a = ?"
     * becomes "WHERE a = ?", while "where a = ?" is kept as given because the check ignores case.
     */
    public DynamicSQLStatement replaceWhereClause(String whereClause) {
        String clause = StringUtils.trimToEmpty(whereClause);
        if (!clause.isEmpty() && !StringUtils.startsWithIgnoreCase(clause, "WHERE ")) {
            clause = "WHERE " + clause;
        }
        statement_ = StringUtils.replace(statement_, kWhere, clause);
        return this;
    }

    public DynamicSQLStatement removeWhereClause() {
        statement_ = StringUtils.replace(statement_, kWhere, "");
        return this;
    }

    public DynamicSQLStatement replaceWherePredicateClause(String predicate) {
        // A null predicate removes the mark. Any other text is inserted verbatim, with no keyword
        // or spacing added.
        statement_ = StringUtils.replace(statement_, kWherePredicate, StringUtils.defaultString(predicate));
        return this;
    }

    public DynamicSQLStatement removeWherePredicateClause() {
        statement_ = StringUtils.replace(statement_, kWherePredicate, "");
        return this;
    }

    public DynamicSQLStatement replaceJoin(String join) {
        // A null join removes the mark. Any other text is inserted verbatim.
        statement_ = StringUtils.replace(statement_, kJoin, StringUtils.defaultString(join));
        return this;
    }

    public DynamicSQLStatement removeJoin() {
        statement_ = StringUtils.replace(statement_, kJoin, "");
        return this;
    }

    /**
     * Fills the tables, WHERE and ORDER BY marks from the components of a filtered statement.
     */
    public DynamicSQLStatement buildSQLStatement(StatementComponents components) {
        // Fills tables first, then the WHERE mark through replaceWhereClause so a bare condition
        // gains its keyword, then ORDER BY. Null parts of the components become empty text.
        statement_ = StringUtils.replace(statement_, kTables, StringUtils.defaultString(components.tables));
        replaceWhereClause(components.where);
        statement_ = StringUtils.replace(statement_, kOrderBy, StringUtils.defaultString(components.orderBy));
        return this;
    }

    /**
     * Tells the caller which paging form the statement uses, so it knows whether to bind a row
     * count or a last row number.
     */
    public boolean hasLimitParam() {
        return statement_.contains(kLimit);
    }

    /**
     * Returns nothing, unlike the clause methods, so it cannot be chained.
     */
    public void replaceLimitParam() {
        statement_ = StringUtils.replace(statement_, kLimit, "?");
    }

    public boolean hasOffsetPlusLimitParam() {
        return statement_.contains(kOffsetPlusLimit);
    }

    /**
     * This placeholder takes offset plus limit as one value: offset 10 and limit 20 bind 30.
     */
    public void replaceOffsetPlusLimitParam() {
        statement_ = StringUtils.replace(statement_, kOffsetPlusLimit, "?");
    }

    /**
     * A statement without {OFFSET} is left unchanged, and then no offset value is bound.
     */
    public void replaceOffset() {
        statement_ = StringUtils.replace(statement_, kOffset, "?");
    }

    public String getStatement() {
        return statement_;
    }

    /**
     * "column IN (?, ?, ...)" with one placeholder per value; with no values, a condition that
     * matches nothing.
     */
    public static String dynamicInStatement(String column, int numValues) {
        // Zero or a negative count gives an always-false condition, because "IN ()" is not valid
        // SQL. For example, ("t.type", 2) gives "t.type IN (?, ?)".
        if (numValues <= 0) {
            return "1 = 0";
        }
        return column + " IN (" + StringUtils.join(Collections.nCopies(numValues, "?"), ", ") + ")";
    }
}
