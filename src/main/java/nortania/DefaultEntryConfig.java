package nortania;

// The option metadata is attached to the annotated superclass type.
class DefaultEntryConfig extends @BooleanOption(key = "fileManager.treatEntryWithLeadingDotAsHidden", def = true, desc = "Determines whether files or directories should be treated as hidden if their name starts with a dot ('.').") AbstractBooleanOption {
}
