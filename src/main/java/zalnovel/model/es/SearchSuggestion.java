package zalnovel.model.es;

/**
 * A member offered while a name is being typed (mention suggestions).
 */
public class SearchSuggestion extends UserSearchResult {
}
