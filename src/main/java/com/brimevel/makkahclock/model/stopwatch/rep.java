/*
 * Wraps a notes_dao, obtained through notes_database.getNotesDb, for two kinds of rows: notes and
 * stopwatch_data. The constructor reads both LiveData lists once, and the two getters return those
 * same objects on every call. Each write starts a new one-shot AsyncTask whose doInBackground
 * passes the first vararg element to a single dao method, so the write returns before it is done.
 * The two single-row lookups use the same task pattern but call get(), which holds the calling
 * thread until the background query gives its result.
 */
package com.brimevel.makkahclock.model.stopwatch;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.brimevel.makkahclock.model.database.notes;
import com.brimevel.makkahclock.model.database.notes_dao;
import com.brimevel.makkahclock.model.database.notes_database;
import com.brimevel.makkahclock.model.database.stopwatch_data;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class rep {
    private notes_dao dao;
    private LiveData<List<notes>> listLiveData;
    private LiveData<List<stopwatch_data>> listLiveDataStopWatch;

    /**
     * Both lists are fetched here and never again, so every later getter call hands back these
     * exact instances.
     */
    public rep(Application application) {
        notes_database db = notes_database.getNotesDb(application);
        dao = db.notesDao();
        listLiveData = dao.notesList();
        listLiveDataStopWatch = dao.getSWAllData();
    }

    /**
     * A new task object is built on every call because an AsyncTask can be executed only once;
     * reusing one would throw IllegalStateException.
     */
    public void insert(notes data){
        new insertDataInDB(dao).execute(data);
    }

    public void update(notes data){
        new updateDataInDB(dao).execute(data);
    }

    public void delete(notes data){
        new deleteDataInDB(dao).execute(data);
    }

    public LiveData<List<notes>> getListLiveData() {
        return listLiveData;
    }

    /**
     * get() waits for doInBackground to finish. For example, getSingleData(3) sends 3 as
     * integers[0] to dao.singleNoteData and returns its row. A failure in the query comes back as
     * ExecutionException, and an interrupted wait comes back as InterruptedException.
     */
    public notes getSingleData(int nId) throws ExecutionException, InterruptedException {
        return new getSingleDataAsync(dao).execute(nId).get();
    }
    /**
     * Same blocking pattern as getSingleData, but the id goes to dao.singleNamazNoteData.
     */
    public notes getNamazSingleData(int nId) throws ExecutionException, InterruptedException {
        return new getNamazSingleDataAsync(dao).execute(nId).get();
    }

    /**
     * Runs the seven seed inserts of the insertDummy task off the calling thread; each call adds
     * another seven insertData calls.
     */
    public void insertDummy(){
        new insertDummy(dao).execute();
    }


    // for stopWatch database


    public LiveData<List<stopwatch_data>> getListLiveDataStoptWatch(){
        return listLiveDataStopWatch;
    }

    public void insertStoptData(stopwatch_data data){
        new insertStopData(dao).execute(data);
    }

    public void updateStoptData(stopwatch_data data){
    }

    public void deleteStoptData(stopwatch_data data){
        new deleteStopDataInDB(dao).execute(data);
    }

    /**
     * These tasks are static and keep only the dao, so a queued task holds no reference to the rep
     * that started it.
     */
    public static class deleteStopDataInDB extends AsyncTask<stopwatch_data, Void, Void>
    {
        notes_dao dao;
        deleteStopDataInDB(notes_dao dao){
            this.dao=dao;
        }

        @Override
        protected Void doInBackground(stopwatch_data... stopwatch_data) {
            // Only the first argument is used; the wrapper methods always pass exactly one.
            dao.deleteSWData(stopwatch_data[0]);
            return null;
        }
    }


    public static class insertStopData extends AsyncTask<stopwatch_data,Void, Void> {
        notes_dao dao;
        insertStopData(notes_dao dao){
            this.dao=dao;
        }

        @Override
        protected Void doInBackground(stopwatch_data... stopwatch_data) {
            dao.insertSWData(stopwatch_data[0]);
            return null;
        }
    }

    public static class getSingleDataAsync extends AsyncTask<Integer, Void, notes>
    {
        notes_dao dao;
        getSingleDataAsync(notes_dao dao){
            this.dao=dao;
        }

        @Override
        protected notes doInBackground(Integer... integers) {
            return dao.singleNoteData(integers[0]);
        }
    }
    public static class getNamazSingleDataAsync extends AsyncTask<Integer, Void, notes>
    {
        notes_dao dao;
        getNamazSingleDataAsync(notes_dao dao){
            this.dao=dao;
        }

        @Override
        protected notes doInBackground(Integer... integers) {
            return dao.singleNamazNoteData(integers[0]);
        }
    }

    public static class insertDataInDB extends AsyncTask<notes,Void, Void> {
        notes_dao dao;
        insertDataInDB(notes_dao dao){
            this.dao=dao;
        }

        @Override
        protected Void doInBackground(notes... notes) {
            dao.insertData(notes[0]);
            return null;
        }
    }


    public static class updateDataInDB extends AsyncTask<notes,Void, Void> {
        notes_dao dao;
        updateDataInDB(notes_dao dao){
            this.dao=dao;
        }


        @Override
        protected Void doInBackground(notes... notes) {
            dao.updateData(notes[0]);
            return null;
        }
    }

    public static class deleteDataInDB extends AsyncTask<notes, Void, Void>
    {
        notes_dao dao;
        deleteDataInDB(notes_dao dao){
            this.dao=dao;
        }

        @Override
        protected Void doInBackground(notes... notes) {
            dao.deleteData(notes[0]);
            return null;
        }
    }
    /**
     * The rows are inserted one by one, in the order written, within a single background run.
     */
    public static class insertDummy extends AsyncTask<Void, Void, Void>
    {
        notes_dao dao;
        insertDummy(notes_dao dao){
            this.dao=dao;
        }
        @Override
        protected Void doInBackground(Void... voids) {

            // This first row differs from the six below it in its sixth argument, "imsak" instead
            // of "namaz time"; all other flags and numbers are the same.
            dao.insertData(new notes("imsak",0, true,0,  true,"imsak",0,0));
            dao.insertData(new notes("sunrise",0, true, 0, true,"namaz time",0,0));
            dao.insertData(new notes("fajr",0,true,0,true,"namaz time",0,0));
            dao.insertData(new notes("asr",0, true, 0,  true,"namaz time",0,0));
            dao.insertData(new notes("duhar",0,true, 0,  true,"namaz time",0,0));
            dao.insertData(new notes("maghrib",0, true, 0,  true,"namaz time",0,0));
            dao.insertData(new notes("ishaa",0, true, 0,  true,"namaz time",0,0));

            return null;
        }

    }

}
