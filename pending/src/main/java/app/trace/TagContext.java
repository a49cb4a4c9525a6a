/*
 * Immutable holder of a tag list of at most 32 entries, built through a builder that either
 * returns its parent context or wraps its own list. The shared empty context serves as the default
 * parent for every new builder.
 */
package app.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.checks.Preconditions2;

public abstract class TagContext {
   TagContext() {
   }

   public static Builder builder() {
      return new Builder(Builder.EMPTY);
   }

   private static TagContext create(List<Object> tags) {
      // at most 32 tags are allowed
      Preconditions2.checkState(tags.size() <= 32, "Invalid size");
      // The unmodifiable wrapper keeps callers of getTags from changing the list through it.
      return new SimpleTagContext(Collections.unmodifiableList(tags));
   }

   public abstract List<Object> getTags();

   public static final class Builder {
      private static final TagContext EMPTY = TagContext.create(Collections.emptyList());
      private final TagContext parent;
      private ArrayList<Object> tags;

      private Builder(TagContext parent) {
         Preconditions2.checkNotNull(parent, "parent");
         this.parent = parent;
         this.tags = null;
      }

      public TagContext build() {
         return this.tags == null ? this.parent : TagContext.create(this.tags);
      }
   }
}
