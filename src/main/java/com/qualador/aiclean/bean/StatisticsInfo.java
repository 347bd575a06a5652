/*
 * Service-wide counters shown on the start card: users served, files shredded and devices
 * recycled. All are ints filled from the statistics response.
 */
package com.qualador.aiclean.bean;

public class StatisticsInfo {
    private int totalUsers;
    private int totalFiles;
    private int totalAmounts;

    public int getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public void setTotalFiles(int totalFiles) {
        this.totalFiles = totalFiles;
    }

    public int getTotalAmounts() {
        return totalAmounts;
    }

    public void setTotalAmounts(int totalAmounts) {
        this.totalAmounts = totalAmounts;
    }
}
