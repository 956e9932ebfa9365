/*
 * Resolves an integer variable by running a task that reads the name, options and default from
 * this resolver.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariableResolver extends Settings<Integer> {

   final int defaultValue;
   final String varName;
   final ApptimizeOptions options;

   IntVariableResolver(int defaultValue, String varName, ApptimizeOptions options) {
      super();
      this.defaultValue = defaultValue;
      this.varName = varName;
      this.options = options;
   }

   @Override
   public Integer resolve() {
      // Seeded with the default, so the default is returned when the task stores nothing.
      final AtomicInteger holder = new AtomicInteger(defaultValue);
      Dispatcher.execute(new IntVariableTask(this, holder));
      return holder.get();
   }
}
