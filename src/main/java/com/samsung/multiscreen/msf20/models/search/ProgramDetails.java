package com.samsung.multiscreen.msf20.models.search;

/**
 * The program-info answer for one program id.
 */
public class ProgramDetails {

    private Rsp rsp;

    public Rsp getRsp() {
        return rsp;
    }

    public static class Rsp {

        private Program program;

        public Program getProgram() {
            return program;
        }
    }
}
