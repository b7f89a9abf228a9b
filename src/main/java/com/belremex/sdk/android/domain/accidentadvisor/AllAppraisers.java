/*
 * Package-private holder of an appraiser list and a separate row count; numberOfRows is not
 * derived from the list and stays 0 unless set.
 */
package com.belremex.sdk.android.domain.accidentadvisor;

import java.util.List;

class AllAppraisers {

   private int numberOfRows;

   private List<Appraiser> appraiser = null;

   public int getNumberOfRows() {
      return numberOfRows;
   }

   public void setNumberOfRows(int numberOfRows) {
      this.numberOfRows = numberOfRows;
   }

   public List<Appraiser> getAppraiser() {
      return appraiser;
   }

   public void setAppraiser(List<Appraiser> appraiser) {
      this.appraiser = appraiser;
   }

}
