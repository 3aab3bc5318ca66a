// Stand-in for the maker's enum of this name, which cannot be had: HTML attribute names usable by constant.
package oracle.retail.xstore.util.htmlgen.builder;

public enum AttributeName {
  value, name, onclick, autocomplete;
}
