/*
 * Holds one program as read from the program-info answer, reached through ProgramDetails.Rsp. It
 * has only getters, so the parser of that answer fills its fields.
 */
package com.samsung.multiscreen.msf20.models.search;

import java.util.List;

/**
 * A program (movie or show) of the program-info answer.
 */
public class Program {

    private String title;

    private String type;

    private String description;

    private String originalDate;

    /**
     * The runtime is a boxed Integer, so an absent runtime stays null rather than 0, and unboxing
     * it without a check throws.
     */
    private Integer runtime;

    private List<String> genres;

    /**
     * Each provider carries its own links into its app for this program.
     */
    private List<Provider> providers;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalDate() {
        return originalDate;
    }

    public Integer getRuntime() {
        return runtime;
    }

    public List<String> getGenres() {
        return genres;
    }

    public List<Provider> getProviders() {
        return providers;
    }
}
