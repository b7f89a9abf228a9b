/*
 * Wraps one AllAppraisers result, which is null until set; the accessors just store and return it.
 */
package com.belremex.sdk.android.domain.accidentadvisor;

public class SearchOutput {

   private AllAppraisers allAppraisers;

   public AllAppraisers getAllAppraisers() {
      return allAppraisers;
   }

   public void setAllAppraisers(AllAppraisers allAppraisers) {
      this.allAppraisers = allAppraisers;
   }

}
