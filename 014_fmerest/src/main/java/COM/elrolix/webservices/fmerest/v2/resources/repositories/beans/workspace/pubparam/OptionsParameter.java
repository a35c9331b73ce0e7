/*
 * Builds the option list of a single-select published parameter from the wrapped parameter's raw
 * options list and caches it. getListOptions makes it on the first call: lookup types read
 * caption/value pairs, where a caption with several values becomes an OptionSet, and other types
 * turn each entry into an Option whose value is also its caption. Option and OptionSet implement
 * IOption, and both compare by value alone so that options with the same values are equal whatever
 * their captions.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.WWJDParser;
import COM.elrolix.utility.string.QuoteDelimitedFormat;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single-select option parameter. The shape of each option depends on the type: plain or grouped
 * (OptionSet).
 */
@Marshal
@ApiModel("Options Parameter")
public class OptionsParameter extends BasicParameter {
    /**
     * Null until the first getListOptions call; later calls return this same collection, so
     * changes to the original's options list after that call are not seen.
     */
    private Collection<IOption> listoptscache_;

    protected OptionsParameter(IFMEParameter original, ParameterFactory.Types type) {
        super(original, type);
    }

    @ApiModel(
        parent = IOption.class,
        value = "Basic key/value Option"
    )
    @Marshal
    public static class Option implements IOption {
        private final String caption_;
        private final String value_;

        /**
         * The value comes first and the caption second, unlike the order of OptionSet's
         * constructors.
         */
        public Option(String sVal, String sCap) {
            this.caption_ = sCap;
            this.value_ = sVal;
        }

        /**
         * Used for plain lists, where each entry is both what is shown and what is sent.
         */
        public Option(String sOpt) {
            this.value_ = sOpt;
            this.caption_ = sOpt;
        }

        @Override
        public String getCaption() {
            return this.caption_;
        }

        @ApiModelProperty(value = "The programmatic value for the option",
                          required = true)
        public String getValue() {
            return this.value_;
        }

        /**
         * Matches by value only; a String value is found only in a set whose members compare equal
         * to Strings.
         */
        @Override
        public boolean belongsTo(Set<? extends CharSequence> set) {
            return set.contains(this.value_);
        }

        /**
         * Hashes the value alone, matching equals, which ignores the caption; Option("a", "X") and
         * Option("a", "Y") are equal.
         */
        @Override
        public int hashCode() {
            int prime = 31;
            int result = 1;
            result = 31 * result + (this.value_ == null ? 0 : this.value_.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null) {
                return false;
            } else if (!(obj instanceof OptionsParameter.Option)) {
                return false;
            } else {
                OptionsParameter.Option other = (OptionsParameter.Option)obj;
                if (this.value_ == null) {
                    if (other.value_ != null) {
                        return false;
                    }
                } else if (!this.value_.equals(other.value_)) {
                    return false;
                }

                return true;
            }
        }

        @Override
        public String toString() {
            return this.value_;
        }
    }

    @ApiModel(
        parent = IOption.class,
        value = "Multi-dimensional option-set (feature grouping)"
    )
    @Marshal
    public static class OptionSet implements IOption {
        private final String caption_;
        /**
         * A LinkedHashSet keeps the values in the order they were added and drops repeated values.
         */
        @Hide
        private final Set<String> values_ = new LinkedHashSet<>();

        public OptionSet(String sCaption) {
            this.caption_ = sCaption;
        }

        public OptionSet(Collection<? extends CharSequence> vsValues, String sCaption) {
            this.caption_ = sCaption;
            for (CharSequence cs : vsValues) {
                this.values_.add(cs.toString());
            }
        }

        /**
         * Takes only the option's value; the group's caption is sCaption, not the option's
         * caption.
         */
        public OptionSet(String sCaption, OptionsParameter.Option opt) {
            this.caption_ = sCaption;
            this.values_.add(opt.value_);
        }

        public void add(Collection<? extends CharSequence> vsValues) {
            for (CharSequence cs : vsValues) {
                this.values_.add(cs.toString());
            }
        }

        public void add(String sValue) {
            this.values_.add(sValue);
        }

        @Override
        public String getCaption() {
            return this.caption_;
        }

        /**
         * In the CollectionWrapped dialect the values are marshaled as {"item": [...]} rather than
         * as a bare list.
         */
        @ApiModelProperty(value = "The programmatic set of values for the option (feature grouping)",
                          required = true)
        @Wrapped(
            child = "item",
            dialect = SyntaxDialect.CollectionWrapped
        )
        public Collection<? extends CharSequence> getValue() {
            // Returns the set itself, so values added later through add are visible to earlier
            // callers.
            return this.values_;
        }

        @Override
        public boolean belongsTo(Set<? extends CharSequence> set) {
            // True only when every value of the group is in the set; a group with no values
            // belongs to any set.
            return set.containsAll(this.values_);
        }

        /**
         * Compares the value sets only, so groups with different captions but the same values are
         * equal; getClass means a subclass instance never equals an OptionSet.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                OptionsParameter.OptionSet optionSet = (OptionsParameter.OptionSet)o;
                if (!this.values_.equals(optionSet.values_)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return this.values_.hashCode();
        }

        @Override
        public String toString() {
            return this.caption_ + " -> " + this.values_.toString();
        }
    }


    /**
     * Overridden only to attach the allowed type names to the API model.
     */
    @Override
    @ApiModelProperty(value = "Single-select option published parameter type",
                      required = true,
                      allowableValues = @ApiAllowableValues(list = {"CHOICE", "CHOICE_OR_TEXT", "FLOAT_OR_CHOICE", "INT_OR_CHOICE",
                                                                    "STRING_OR_CHOICE", "LOOKUP_CHOICE"}))
    public ParameterFactory.Types getType() {
        return super.getType();
    }

    @ApiModelProperty(value = "The list of values supported by this published parameter",
                      required = true,
                      dataType = Option.class)
    public Collection<IOption> getListOptions() {
        if (this.listoptscache_ != null) {
            return this.listoptscache_;
        } else {
            // For lookup types this list holds pairs: a caption followed by its encoded values.
            List<String> list = this.original.getOptionsList();

            if (list != null) {
                switch(this.type) {
                    case LOOKUP_LISTBOX:
                    case LOOKUP_CHOICE: {
                        // list holds caption/value pairs; several values for one caption form a feature group
                        Map<String, OptionsParameter.IOption> opts = new LinkedHashMap<>();
                        // An odd length means the last caption has no value entry.
                        if (list.size() % 2 != 0) {
                            throw new IllegalArgumentException("Malformed LOOKUP_CHOICE parameter in FMEParameter.getOptionsList()");
                        }

                        boolean bFeatureGroupingEnabled = false;

                        // Trace with decoded pairs Roads/a, Roads/b, Rivers/c: Roads first becomes
                        // Option a; the second Roads turns it into OptionSet {a, b} and enables
                        // grouping; Rivers becomes Option c, which the pass after the loop
                        // converts to OptionSet {c}.
                        for(int c = 0; c < list.size(); c += 2) {
                            String sCaption = WWJDParser.wwjdDecode(list.get(c + 0));
                            Collection<CharSequence> vsValues = QuoteDelimitedFormat.decodeList(WWJDParser.wwjdDecode(list.get(c + 1)));
                            // A repeated caption merges its values into one entry rather than
                            // adding a second option with the same caption.
                            if (opts.containsKey(sCaption)) {
                                OptionsParameter.IOption opt = opts.get(sCaption);
                                if (opt instanceof OptionsParameter.Option) {
                                    // The new group replaces the map entry under the same key, so
                                    // the caption keeps its first position.
                                    OptionsParameter.OptionSet optset = new OptionsParameter.OptionSet(sCaption, (OptionsParameter.Option)opt);
                                    opts.put(sCaption, optset);
                                    optset.add(vsValues);
                                    bFeatureGroupingEnabled = true;
                                } else {
                                    // Only Option and OptionSet are ever stored in the map, so
                                    // this check guards against any other IOption.
                                    if (!(opt instanceof OptionsParameter.OptionSet)) {
                                        throw new ClassCastException(opt.getClass().getName());
                                    }

                                    ((OptionsParameter.OptionSet)opt).add(vsValues);
                                }
                            } else if (vsValues.size() > 1) {
                                opts.put(sCaption, new OptionsParameter.OptionSet(vsValues, sCaption));
                                bFeatureGroupingEnabled = true;
                            } else if (vsValues.isEmpty()) {
                                // A caption without values still yields an option, with an empty
                                // value.
                                opts.put(sCaption, new OptionsParameter.Option("", sCaption));
                            } else {
                                opts.put(sCaption, new OptionsParameter.Option(vsValues.iterator().next().toString(), sCaption));
                            }
                        }

                        // Once any caption has several values, every option is turned into a group
                        // so that all entries of the list have the same shape; setValue keeps the
                        // map order.
                        if (bFeatureGroupingEnabled) {
                            for (Map.Entry<String, OptionsParameter.IOption> entry : opts.entrySet()) {
                                if (entry.getValue() instanceof OptionsParameter.Option) {
                                    entry.setValue(new OptionsParameter.OptionSet(entry.getKey(), (OptionsParameter.Option)entry.getValue()));
                                }
                            }
                        }

                        // Caches the map's values view, which keeps the order in which captions
                        // first appeared.
                        this.listoptscache_ = opts.values();
                        break;
                    }
                    // Non-lookup types list plain values; duplicates are kept as separate options.
                    default: {
                        List<OptionsParameter.IOption> opts = new ArrayList<>();

                        for (String sOpt : list) {
                            opts.add(new OptionsParameter.Option(sOpt));
                        }

                        this.listoptscache_ = opts;
                        break;
                    }
                }
            } else {
                // A parameter without options yields an empty list, which is cached like a filled
                // one.
                this.listoptscache_ = new ArrayList<>(0);
            }

            return this.listoptscache_;
        }
    }

    /**
     * Each entry of an option list is marshaled as an element named option, whichever of the two
     * subtypes it is.
     */
    @Marshal(
        name = "option"
    )
    @ApiModel(
        value = "Option",
        description = "One of the available options",
        subTypes = {OptionsParameter.Option.class, OptionsParameter.OptionSet.class}
    )
    public interface IOption {
        @ApiModelProperty(value = "The display text of the option",
                          required = true)
        String getCaption();

        // Whether this option's value or values are all contained in the given set.
        boolean belongsTo(Set<? extends CharSequence> set);
    }
}
