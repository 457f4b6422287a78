// Stand-in for the Firebase Realtime Database, which is not served here (see README.md).
package com.google.firebase.database;

public class DatabaseError {
}
