package com.pelrolia.chitatelapp.services;

import android.widget.Toast;

class ErrorRunnable implements Runnable {
    final LoadBookTask task;

    ErrorRunnable(LoadBookTask loadBookTask) {
        task = loadBookTask;
    }

    @Override
    public void run() {
        // The book could not be loaded: onPostExecute reports isPaused, and the reader closes.
        task.bookService.isPaused = true;
        Toast.makeText(task.bookService, "Не удалось открыть книгу", Toast.LENGTH_SHORT).show();
    }
}
