/*
 * Writes, reads and deletes text files in a folder under Support.rootDirectory, so
 * Support.Initialize has to run first; path is concatenated directly onto that root, which ends
 * with a slash. Each method catches and logs its own failures instead of throwing.
 */
package com.ralvatec.lays.Library;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class FileManager {

    //File Writer
    public static void Write(String fileName, String path, String text){
        try {
            File dir = new File(Support.rootDirectory+path);
            if(!dir.exists())dir.mkdirs();
            File file = new File(dir,fileName);
            // If the file already exists this returns false and does nothing; the stream opened
            // below then truncates it, so Write always replaces the old content.
            file.createNewFile();

            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(text);

            myOutWriter.close();
            fOut.flush();
            fOut.close();

            Support.Log("File Path ", dir.getAbsolutePath());
        }
        catch (Exception e){
            Support.Log("Failed to Write File: ", e.toString());
        }
    }

    //File Reader
    public static String Read(String fileName, String path){

        StringBuilder text = new StringBuilder();

        try {
            File file = new File(Support.rootDirectory+path, fileName);
            if(file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;

                // readLine drops line terminators and each line gets a '\n' back, so "a\r\nb"
                // comes back as "a\nb\n"; a missing file yields an empty string and a failed read
                // yields the lines read so far.
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }

                reader.close();
            }
        }
        catch (Exception e){
            Support.Log("Failed to Read File: ", e.toString());
        }

        return text.toString();
    }

    //File Delete
    public static boolean Delete(String fileName, String path){

        boolean done=false;

        try {
            File file = new File(Support.rootDirectory+path, fileName);
            if(file.exists()) if(file.delete())done=true;
        }
        catch (Exception e){Support.Log("File Deletion Failed: ", e.toString());}

        return done;
    }

}
