/*
 * Sends one message through an SMTP exchange on a plain socket to port 25. The steps are: read the
 * greeting, then send HELO, MAIL FROM, RCPT TO and DATA, then the headers and body, a lone dot,
 * and quit. Each reply is checked only by its leading status code. On a mismatch the socket is
 * closed and an Exception carrying the reply line is thrown. The debug flag only turns on console
 * tracing of each step.
 */
package com.valmeto.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Base64;

public class JavaMail {
    public static void sendMail(String smtpServer, String domain, String sender, String recipient, String subject, String body, boolean debug) throws Exception {
        Socket socket = new Socket(smtpServer, 25); // 25번포트로 SMTP서버에 접속
        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // SMTP lines end in CRLF whatever the platform's line separator
        PrintWriter pw = new PrintWriter(socket.getOutputStream(), true) {
            // PrintWriter's println(String) finishes by calling println(), so this one override
            // gives every line written here a CRLF ending and a flush.
            @Override
            public void println() { print("\r\n"); flush(); }
        };
        if (debug) System.out.println("메일 서버에 연결되었습니다.");
        String line = br.readLine(); // 연결 확인
        if (debug) System.out.println("응답:"+line);
        // 220 is the server's greeting, 250 accepts HELO, MAIL FROM, RCPT TO and the finished
        // message, and 354 accepts DATA.
        if (!line.startsWith("220")) {
            socket.close();
            throw new Exception("SMTP서버가 아닙니다");
        }
        // HELO 요청
        if (debug) System.out.println("HELO 명령을 전송합니다.");
        pw.println("HELO "+domain);
        line = br.readLine();
        if (debug) System.out.println("응답:"+line);
        if (!line.startsWith("250")) {
            socket.close();
            throw new Exception("HELO 실패했습니다:"+line);
        }
        // MAIL FROM 요청
        if (debug) System.out.println("MAIL FROM 명령을 전송합니다.");
        pw.println("MAIL FROM:" + sender);
        line = br.readLine();
        if (debug) System.out.println("응답:"+line);
        if (!line.startsWith("250")) {
            socket.close();
            throw new Exception("MAIL FROM 에서 실패했습니다:"+line);
        }
        // RCPT TO 요청
        if (debug) System.out.println("RCPT 명령을 전송합니다.");
        pw.println("RCPT TO:" + recipient);
        line = br.readLine();
        if (debug) System.out.println("응답:"+line);
        if (!line.startsWith("250")) {
            socket.close();
            throw new Exception("RCPT TO 에서 실패했습니다:"+line);
        }
        // DATA 요청
        if (debug) System.out.println("DATA 명령을 전송합니다.");
        pw.println("DATA");
        line = br.readLine();
        if (debug) System.out.println("응답:"+line);
        if (!line.startsWith("354")) {
            socket.close();
            throw new Exception("DATA 에서 실패했습니다:"+line);
        }

        if (debug) System.out.println("본문을 전송합니다.");
        if (debug) System.out.println("subject:"+subject);
        if (debug) System.out.println("body:"+body);

        Base64.Encoder encoder = Base64.getEncoder();
        // The subject becomes an RFC 2047 encoded word in UTF-8 and Base64, so text that is not
        // ASCII survives the header; for example "Hi" becomes "=?UTF-8?B?SGk=?=". The body is sent
        // as it is.
        subject = "=?UTF-8?B?"+encoder.encodeToString(subject.getBytes("utf-8"))+"?=";

        pw.println("From: "+ sender);
        pw.println("Subject: " + subject);
        pw.println(); // 헤더와 본문 사이의 빈 줄
        pw.println(body);
        // A line holding only a dot ends the message data, after which the server is expected to
        // answer 250.
        pw.println(".");
        line = br.readLine();
        if (debug) System.out.println("응답:"+line);
        if (!line.startsWith("250")) {
            socket.close();
            throw new Exception("내용전송에서 실패했습니다:"+line);
        }
        if (debug) System.out.println("접속 종료합니다.");
        // The server's reply to quit is not read before the streams and socket are closed.
        pw.println("quit");
        pw.close(); br.close(); socket.close();
    }
}
